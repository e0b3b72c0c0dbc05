-- Detalhe de um registro de Atualização Monetária de Crédito em Dívida Ativa do SIM-AM
-- (tceAtualizaMoneCredDA, id = :idRegistro): os valores atualizados por pagamento
-- (tceAtualizaMonePagamentoDA), pagamento reabilitado (tceAtualizaMonePagamentoReabDA), parcelamento
-- (tceAtualizaMoneParcDA), parcelamento reabilitado (tceAtualizaMoneParcReabDA), reajuste
-- (tceAtualizaMoneReajusteDA) e crédito do contribuinte (tceAtualizaMoneCredCredDA).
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
       d.receita,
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
               tdpr.receita AS receita,
               tamp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonepagamentoda tamp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamp.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tamp.idpagamentobloqueto
         WHERE tamp.idtceatualizamonecredda = :idRegistro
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
               tdpr.receita AS receita,
               tampr.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonepagamentoreabda tampr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampr.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tampr.idpagamentobloqueto
         WHERE tampr.idtceatualizamonecredda = :idRegistro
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
               tdpr.receita AS receita,
               tampa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamoneparcda tampa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampa.iddebitoparcelareceita
         WHERE tampa.idtceatualizamonecredda = :idRegistro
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
               tdpr.receita AS receita,
               tampar.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamoneparcreabda tampar
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampar.iddebitoparcelareceita
          LEFT JOIN tribestornoparcelamento tep
            ON tep.idestornoparcelamento = tampar.idestornoparcelamento
         WHERE tampar.idtceatualizamonecredda = :idRegistro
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
               tdpr.receita AS receita,
               tamr.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonereajusteda tamr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamr.iddebitoparcelareceita
         WHERE tamr.idtceatualizamonecredda = :idRegistro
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
               tdpr.receita AS receita,
               tamc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonecredcredda tamc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamc.iddebitoparcelareceita
         WHERE tamc.idtceatualizamonecredda = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.idParcelamento, d.idReajuste
