-- Deduções de Crédito em Dívida Ativa do SIM-AM com data de dedução no período (:dataInicial a
-- :dataFinal): os registros de tceDeducaoCreditoDA com valor, com a identificação TCE da entidade
-- (:idPessoa).
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       t.nrdeducao               AS nrDeducao,
       t.nranodeducao            AS nrAnoDeducao,
       t.nrdivida                AS nrDivida,
       t.nranodivida             AS nrAnoDivida,
       t.idtipodeducaocredito    AS idTipoDeducaoCredito,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.dtdeducao               AS dtDeducao,
       t.vldeducao               AS vlDeducao,
       t.dsmotivo                AS dsMotivo
  FROM tceDeducaoCreditoDA t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vldeducao, 0) <> 0
 ORDER BY t.nranodeducao, t.nrdeducao
