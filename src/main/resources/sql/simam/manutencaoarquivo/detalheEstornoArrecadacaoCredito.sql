-- Detalhe de um registro de Estorno de Arrecadação por Tipo de Crédito do SIM-AM
-- (tceArrecadacaoTipoCreditoEst, id = :idRegistro): os pagamentos estornados
-- (tceArrTipoCreditoPagamentoEst), os créditos do contribuinte estornados
-- (tceArrTipoCreditoCredContribEst) e as retenções contábeis estornadas (tceArrTipoCreditoRetencaoEst).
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
               tap.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcearrtipocreditopagamentoest tap
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tap.idpagamentobloqueto
         WHERE tap.idtcearrtipocreditoest = :idRegistro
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
               tacc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcearrtipocreditocredcontribest tacc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tacc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = tacc.idcreditocontribuinteitem
         WHERE tacc.idtcearrtipocreditoest = :idRegistro
        UNION ALL
        SELECT 'RETENCAO' AS origem,
               CAST(NULL AS BIGINT) AS idDebito,
               CAST(NULL AS BIGINT) AS exercicio,
               CAST(NULL AS BIGINT) AS tipoCadastro,
               CAST(NULL AS BIGINT) AS cadastroGeral,
               CAST(NULL AS BIGINT) AS guiaRecolhimento,
               CAST(NULL AS BIGINT) AS subdivida,
               CAST(NULL AS BIGINT) AS parcela,
               CAST(NULL AS VARCHAR(20)) AS receita,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               trc.idretencaocontabil AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               trc.valortotalestorno AS valor,
               trc.idretencaocontabil AS ordem
          FROM tcearrtipocreditoretencaoest tar
          JOIN tceretencaocontabil trc
            ON trc.idretencaocontabil = tar.idretencaocontabil
         WHERE tar.idtcearrtipocreditoest = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento, d.idReajuste, d.idCancelamento
