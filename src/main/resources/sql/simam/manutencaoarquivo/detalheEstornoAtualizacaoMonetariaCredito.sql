-- Detalhe de um registro de Estorno de Atualização Monetária de Crédito do SIM-AM
-- (tceAtualizaMoneCredEst, id = :idRegistro): os itens estornados por pagamento
-- (tceAtualizaMonePagamentoEst), parcelamento (tceAtualizaMoneParcEst), reajuste
-- (tceAtualizaMoneReajusteEst) e crédito do contribuinte (tceAtualizaMoneCredContribEst).
SELECT d.origem,
       d.idDebito,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.receita,
       d.exercicioPagamento,
       d.pagamento,
       d.exercicioCredito,
       d.credito,
       d.idParcelamento,
       d.idReajuste,
       d.idRetencaoContabil,
       d.idCancelamento,
       d.entidade,
       d.exercicioCancelamento,
       d.valor
  FROM (
        SELECT 'PAGAMENTO' AS origem,
               td.iddebito AS idDebito,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdpr.receita AS receita,
               tpb.exerciciopagamento AS exercicioPagamento,
               tpb.pagamento AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tamp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonepagamentoest tamp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamp.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tamp.idpagamentobloqueto
         WHERE tamp.idtceatualizamonecredest = :idRegistro
        UNION ALL
        SELECT 'PARCELAMENTO' AS origem,
               td.iddebito AS idDebito,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdpr.receita AS receita,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               tampa.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tampa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamoneparcest tampa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tampa.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tampa.idtceatualizamonecredest = :idRegistro
        UNION ALL
        SELECT 'REAJUSTE' AS origem,
               td.iddebito AS idDebito,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdpr.receita AS receita,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               tamr.idreajuste AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tamr.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonereajusteest tamr
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamr.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tamr.idtceatualizamonecredest = :idRegistro
        UNION ALL
        SELECT 'CREDITO' AS origem,
               td.iddebito AS idDebito,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdpr.receita AS receita,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               tcci.exercicio AS exercicioCredito,
               tcci.creditocontribuinte AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tamc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tceatualizamonecredcontribest tamc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tamc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = tamc.idcreditocontribuinteitem
         WHERE tamc.idtceatualizamonecredest = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento, d.idReajuste, d.idCancelamento
