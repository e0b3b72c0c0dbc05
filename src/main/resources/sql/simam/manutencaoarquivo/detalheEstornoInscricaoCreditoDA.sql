-- Detalhe de um registro de Estorno de Inscrição de Crédito em Dívida Ativa do SIM-AM
-- (tceInscCreditoDAEst, id = :idRegistro): os débitos cuja inscrição foi estornada
-- (tceDebitoInscCreditoDAEst), uma linha por parcela/receita.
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
        SELECT 'DEBITO' AS origem,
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
               CAST(NULL AS BIGINT) AS idCancelamento,
               tdpr.entidade AS entidade,
               CAST(NULL AS BIGINT) AS exercicioCancelamento,
               tdie.valor AS valor,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcedebitoinsccreditodaest tdie
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdie.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tdie.idtceinsccreditodaest = :idRegistro) d
 ORDER BY d.origem, d.ordem, d.pagamento, d.credito, d.idParcelamento, d.idReajuste, d.idCancelamento
