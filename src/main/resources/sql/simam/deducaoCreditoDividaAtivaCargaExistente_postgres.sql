-- Carga existente da Dedução de Crédito em Dívida Ativa do SIM-AM (PostgreSQL): os registros de
-- tceDeducaoCreditoDA com data de dedução no período (:dataInicial a :dataFinal), com os campos
-- que formam a chave.
SELECT t.idtcededucaocreditoda AS id,
       t.nranodeducao          AS nrAnoDeducao,
       t.nrdeducao             AS nrDeducao,
       t.nrdivida              AS nrDivida,
       t.nranodivida           AS nrAnoDivida,
       t.idtipodeducaocredito  AS idTipoDeducaoCredito,
       t.cdcontroleleiato      AS cdControleLeiAto,
       t.dtdeducao             AS dtDeducao,
       t.dsmotivo              AS dsMotivo,
       t.vldeducao             AS valor,
       t.idtipocredito         AS idTipoCredito
  FROM tceDeducaoCreditoDA t
 WHERE t.dtdeducao BETWEEN CAST(:dataInicial AS DATE) AND CAST(:dataFinal AS DATE)
 ORDER BY t.nranodeducao, t.nrdeducao
