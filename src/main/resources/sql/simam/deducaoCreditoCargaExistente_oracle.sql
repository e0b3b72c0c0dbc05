-- Carga existente da Dedução de Crédito do SIM-AM (Oracle): os registros de tceDeducaoCredito
-- com data de dedução no período (:dataInicial a :dataFinal, dias inteiros: o DATE do Oracle
-- guarda hora, por isso o limite superior é o dia seguinte a :dataFinal), com os campos que
-- formam a chave.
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
 WHERE t.dtdeducao >= :dataInicial
   AND t.dtdeducao < :dataFinal + 1
 ORDER BY t.nranodeducao, t.nrdeducao
