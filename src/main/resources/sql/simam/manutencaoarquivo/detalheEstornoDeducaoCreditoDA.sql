-- Detalhe de um registro de Estorno de Dedução de Crédito em Dívida Ativa do SIM-AM
-- (tceDeducaoCreditoDAEst, id = :idRegistro): os itens estornados por cancelamento
-- (tceDeducaoCancelamentoDAEst), pagamento (tceDeducaoPagamentoDAEst), crédito do contribuinte
-- (tceDeducaoCreditoCreditoDAEst) e parcelamento (tceDeducaoParcDAEst).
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
        SELECT 'CANCELAMENTO' AS origem,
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
               CAST(NULL AS BIGINT) AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               tdc.idcancelamento AS idCancelamento,
               tdc.entidade AS entidade,
               tdc.exercicio AS exercicioCancelamento,
               tdc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocancelamentodaest tdc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tdc.idtcededucaocreditodaest = :idRegistro
        UNION ALL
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
               tdp.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaopagamentodaest tdp
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdp.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tdp.idpagamentobloqueto
         WHERE tdp.idtcededucaocreditodaest = :idRegistro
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
               tdcc.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaocreditocreditodaest tdcc
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdcc.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          LEFT JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = tdcc.idcreditocontribuinteitem
         WHERE tdcc.idtcededucaocreditodaest = :idRegistro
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
               tdpa.idparcelamento AS idParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdpa.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcededucaoparcdaest tdpa
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdpa.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tdpa.idtcededucaocreditodaest = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento, d.idReajuste, d.idCancelamento
