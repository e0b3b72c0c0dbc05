-- Carga existente do Estorno de Dedução de Crédito do SIM-AM: os estornos de tceDeducaoCreditoEst
-- com data de estorno no período (:dataInicial a :dataFinal), com os campos que formam a chave.
SELECT t.idtcededucaocreditoest AS id,
       t.nranoestorno           AS nrAnoEstorno,
       t.nrestorno              AS nrEstorno,
       t.nranodeducao           AS nrAnoDeducao,
       t.nrdeducao              AS nrDeducao,
       t.cdcontroleleiato       AS cdControleLeiAto,
       t.dtestorno              AS dtEstorno,
       t.dsmotivo               AS dsMotivo,
       t.vlestorno              AS valor
  FROM tceDeducaoCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
