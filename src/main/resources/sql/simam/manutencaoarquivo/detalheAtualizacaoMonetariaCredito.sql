-- Detalhe de um registro de Atualização Monetária de Crédito do SIM-AM (tceAtualizaMoneCred,
-- id = :idRegistro): os valores atualizados por pagamento (tceAtualizaMonePagamento), pagamento
-- reabilitado (tceAtualizaMonePagamentoReab), parcelamento (tceAtualizaMoneParc), parcelamento
-- reabilitado (tceAtualizaMoneParcReab), reajuste (tceAtualizaMoneReajuste) e crédito do contribuinte
-- (tceAtualizaMoneCredContrib).
SELECT d.origem,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.exercicioPagamento,
       d.pagamento,
       d.idParcelamento,
       d.idReajuste,
       d.valor
  FROM (
        SELECT 'PAGAMENTO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tpb.exerciciopagamento AS exercicioPagamento,
               tpb.pagamento AS pagamento,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               tamp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonepagamento tamp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamp.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tamp.idpagamentobloqueto
         WHERE tamp.idtceatualizamonecred = :idRegistro
        UNION ALL
        SELECT 'PAGAMENTO_REABILITADO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tpb.exerciciopagamento AS exercicioPagamento,
               tpb.pagamento AS pagamento,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               tampr.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonepagamentoreab tampr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampr.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tampr.idpagamentobloqueto
         WHERE tampr.idtceatualizamonecred = :idRegistro
        UNION ALL
        SELECT 'PARCELAMENTO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               tampa.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               tampa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamoneparc tampa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampa.iddebitoparcelareceita
         WHERE tampa.idtceatualizamonecred = :idRegistro
        UNION ALL
        SELECT 'PARCELAMENTO_REABILITADO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               tep.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               tampar.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamoneparcreab tampar
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampar.iddebitoparcelareceita
          LEFT JOIN tribestornoparcelamento tep
            ON tep.idestornoparcelamento = tampar.idestornoparcelamento
         WHERE tampar.idtceatualizamonecred = :idRegistro
        UNION ALL
        SELECT 'REAJUSTE' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS idParcelamento,
               tamr.idreajuste AS idReajuste,
               tamr.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonereajuste tamr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamr.iddebitoparcelareceita
         WHERE tamr.idtceatualizamonecred = :idRegistro
        UNION ALL
        SELECT 'CREDITO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               tamc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonecredcontrib tamc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamc.iddebitoparcelareceita
         WHERE tamc.idtceatualizamonecred = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.idParcelamento, d.idReajuste
