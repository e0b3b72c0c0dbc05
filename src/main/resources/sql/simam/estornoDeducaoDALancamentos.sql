-- Estornos de Dedução de Crédito em Dívida Ativa do SIM-AM com data de estorno no período
-- (:dataInicial a :dataFinal): os registros de tceDeducaoCreditoDAEst com valor, com a
-- identificação TCE da entidade (:idPessoa).
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       t.nrestorno               AS nrEstorno,
       t.nranoestorno            AS nrAnoEstorno,
       t.nrdeducao               AS nrDeducao,
       t.nranodeducao            AS nrAnoDeducao,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.dtestorno               AS dtEstorno,
       t.vlestorno               AS vlEstorno,
       t.dsmotivo                AS dsMotivo
  FROM tceDeducaoCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vlestorno, 0) <> 0
 ORDER BY t.nranoestorno, t.nrestorno
