-- Carga existente do Estorno de Dedução de Crédito em Dívida Ativa do SIM-AM: os estornos de
-- tceDeducaoCreditoDAEst com data de estorno no período (:dataInicial a :dataFinal), com a dívida
-- da dedução estornada (tceDeducaoCreditoDA de mesmo número e ano) e os campos da chave.
SELECT e.idtcededucaocreditodaest AS id,
       e.nranodeducao             AS nrAnoDeducao,
       e.nrdeducao                AS nrDeducao,
       d.nrdivida                 AS nrDivida,
       d.nranodivida              AS nrAnoDivida,
       e.cdcontroleleiato         AS cdControleLeiAto,
       e.dtestorno                AS dtEstorno,
       e.dsmotivo                 AS dsMotivo,
       e.vlestorno                AS valor
  FROM tceDeducaoCreditoDAEst e
  LEFT JOIN tceDeducaoCreditoDA d
    ON d.nrdeducao = e.nrdeducao
   AND d.nranodeducao = e.nranodeducao
 WHERE e.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY e.nranoestorno, e.nrestorno
