-- Carga existente da Dedução de Crédito do SIM-AM (PostgreSQL): os registros de tceDeducaoCredito
-- com data de dedução no período (:dataInicial a :dataFinal), com os campos que formam a chave.
SELECT t.idtcededucaocredito  AS id,
       t.nranodeducao         AS nrAnoDeducao,
       t.nrdeducao            AS nrDeducao,
       t.nrcredito            AS nrCredito,
       t.nranocredito         AS nrAnoCredito,
       t.idtipodeducaocredito AS idTipoDeducaoCredito,
       t.cdcontroleleiato     AS cdControleLeiAto,
       t.dtdeducao            AS dtDeducao,
       t.dsmotivo             AS dsMotivo,
       t.vldeducao            AS valor
  FROM tceDeducaoCredito t
 WHERE t.dtdeducao BETWEEN CAST(:dataInicial AS DATE) AND CAST(:dataFinal AS DATE)
 ORDER BY t.nranodeducao, t.nrdeducao
