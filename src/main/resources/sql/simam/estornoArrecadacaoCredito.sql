-- Estornos de Arrecadação por Tipo de Crédito do SIM-AM com data de estorno no período
-- (:dataInicial a :dataFinal): os registros de tceArrecadacaoTipoCreditoEst com valor, com a
-- identificação TCE da entidade (:idPessoa).
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       t.nrestorno               AS nrEstorno,
       t.nranoestorno            AS nrAnoEstorno,
       t.nrarrecadacao           AS nrArrecadacao,
       t.nranoarrecadacao        AS nrAnoArrecadacao,
       t.nrmes                   AS nrMes,
       t.nrano                   AS nrAno,
       t.vlestorno               AS vlEstorno
  FROM tceArrecadacaoTipoCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vlestorno, 0) <> 0
 ORDER BY t.nranoestorno, t.nrestorno
