-- Detalhe de um registro de Dedução de Crédito em Dívida Ativa do SIM-AM (tceDeducaoCreditoDA,
-- id = :idRegistro): os valores deduzidos por cancelamento (tceDeducaoCancelamentoDA), pagamento
-- (tceDeducaoPagamentoDA), pagamento reabilitado (tceDeducaoPagamentoReabDA), crédito do contribuinte
-- (tceDeducaoCreditoCreditoDA), parcelamento (tceDeducaoParcDA) e reabilitação de parcelamento
-- (tceDeducaoParcReabilitaDA).
SELECT d.origem,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.exercicioPagamento,
       d.pagamento,
       d.exercicioCredito,
       d.credito,
       d.idParcelamento,
       d.idCancelamento,
       d.exercicioCancelamento,
       d.valor
  FROM (
        SELECT 'CANCELAMENTO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               CAST(NULL AS BIGINT) AS exercicioPagamento,
               CAST(NULL AS BIGINT) AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               tdc.idcancelamento AS idCancelamento,
               tdc.exercicio AS exercicioCancelamento,
               tdc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocancelamentoda tdc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdc.iddebitoparcelareceita
         WHERE tdc.idtcededucaocreditoda = :idRegistro
        UNION ALL
        SELECT 'PAGAMENTO' AS origem,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tpb.exerciciopagamento AS exercicioPagamento,
               tpb.pagamento AS pagamento,
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaopagamentoda tdp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdp.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tdp.idpagamentobloqueto
         WHERE tdp.idtcededucaocreditoda = :idRegistro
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
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdpr2.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaopagamentoreabda tdpr2
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpr2.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tdpr2.idpagamentobloqueto
         WHERE tdpr2.idtcededucaocreditoda = :idRegistro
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
               tcci.exercicio AS exercicioCredito,
               tcci.creditocontribuinte AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdcc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocreditocreditoda tdcc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdcc.iddebitoparcelareceita
          LEFT JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = tdcc.idcreditocontribuinteitem
         WHERE tdcc.idtcededucaocreditoda = :idRegistro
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
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               tdpa.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdpa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaoparcda tdpa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpa.iddebitoparcelareceita
         WHERE tdpa.idtcededucaocreditoda = :idRegistro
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
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               tep.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idCancelamento,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdpar.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaoparcreabilitada tdpar
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpar.iddebitoparcelareceita
          LEFT JOIN tribestornoparcelamento tep
            ON tep.idestornoparcelamento = tdpar.idestornoparcelamento
         WHERE tdpar.idtcededucaocreditoda = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento, d.idCancelamento
