-- Atualizações Monetárias de Crédito do SIM-AM com data de atualização no período
-- (:dataInicial a :dataFinal): os registros de tceAtualizaMoneCred com valor.
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT t.idtceatualizamonecred AS id,
       t.nratualizacao         AS nrAtualizacao,
       t.nranoatualizacao      AS nrAnoAtualizacao,
       t.dtatualizacao         AS dtAtualizacao,
       t.vlatualizacao         AS vlAtualizacao,
       t.nrcredito             AS nrCredito,
       t.nranocredito          AS nrAnoCredito,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.idtipocredito         AS idTipoCredito
  FROM tceAtualizaMoneCred t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vlatualizacao, 0) <> 0
 ORDER BY t.nranoatualizacao, t.nratualizacao
