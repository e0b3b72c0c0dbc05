-- Detalhe de um registro de Dedução de Crédito do tipo Descontos Concedidos do SIM-AM
-- (tceDeducaoCredito, id = :idRegistro): os descontos concedidos em pagamentos (tceDeducaoPagamento e
-- tceDeducaoPagamentoReab), em créditos do contribuinte (tceDeducaoCreditoCredito) e em parcelamentos
-- (tceDeducaoParc e tceDeducaoParcReabilita). A origem é um nome de TipoDescontoConcedidoEnum.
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
               CAST(NULL AS BIGINT) AS exercicioCredito,
               CAST(NULL AS BIGINT) AS credito,
               CAST(NULL AS BIGINT) AS idParcelamento,
               tdp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaopagamento tdp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdp.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tdp.idpagamentobloqueto
         WHERE tdp.idtcededucaocredito = :idRegistro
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
               tdpr2.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaopagamentoreab tdpr2
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpr2.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tdpr2.idpagamentobloqueto
         WHERE tdpr2.idtcededucaocredito = :idRegistro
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
               tdcc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocreditocredito tdcc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdcc.iddebitoparcelareceita
          LEFT JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = tdcc.idcreditocontribuinteitem
         WHERE tdcc.idtcededucaocredito = :idRegistro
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
               tdpa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaoparc tdpa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpa.iddebitoparcelareceita
         WHERE tdpa.idtcededucaocredito = :idRegistro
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
               tep.idparcelamento AS idParcelamento,
               tdpar.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaoparcreabilita tdpar
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpar.iddebitoparcelareceita
          LEFT JOIN tribestornoparcelamento tep
            ON tep.idestornoparcelamento = tdpar.idestornoparcelamento
         WHERE tdpar.idtcededucaocredito = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento
