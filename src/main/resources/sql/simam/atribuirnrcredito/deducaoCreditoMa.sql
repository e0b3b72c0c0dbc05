-- Atribuição de nrCredito do SIM-AM: as Deduções de Crédito (tceDeducaoCredito) com data de dedução no
-- período (:dataInicial a :dataFinal, trocados pelo código por datas entre aspas) que ainda estão
-- sem número/ano de crédito.
SELECT t.idtcededucaocredito    AS id,
       t.idtipodeducaocredito   AS idTipoDeducaoCredito,
       t.nrdeducao              AS nrDeducao,
       t.nranodeducao           AS nrAnoDeducao,
       t.nrcredito              AS nrCredito,
       t.nranocredito           AS nrAnoCredito,
       t.cdcontroleleiato       AS cdControleLeiAto,
       t.dtdeducao              AS dtDeducao,
       t.vldeducao              AS vlDeducao,
       t.dsmotivo               AS dsMotivo,
       t.idtipocredito          AS idTipoCredito
  FROM tceDeducaoCredito t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND (t.nrcredito IS NULL OR t.nranocredito IS NULL)
 ORDER BY t.nranodeducao, t.nrdeducao
