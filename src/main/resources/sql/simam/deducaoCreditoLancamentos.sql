-- Deduções de Crédito do SIM-AM com data de dedução no período (:dataInicial a :dataFinal): os
-- registros de tceDeducaoCredito com valor.
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT t.idtcededucaocredito AS id,
       t.nrdeducao           AS nrDeducao,
       t.nranodeducao        AS nrAnoDeducao,
       t.dtdeducao           AS dtDeducao,
       t.vldeducao           AS vlDeducao,
       t.dsmotivo            AS motivo,
       t.nrcredito           AS nrCredito,
       t.nranocredito        AS nrAnoCredito,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.idtipocredito       AS idTipoCredito
  FROM tceDeducaoCredito t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vldeducao, 0) <> 0
 ORDER BY t.nranodeducao, t.nrdeducao
