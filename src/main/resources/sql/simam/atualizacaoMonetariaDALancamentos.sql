-- Atualizações Monetárias de Crédito em Dívida Ativa do SIM-AM com data de atualização no período
-- (:dataInicial a :dataFinal): os registros de tceAtualizaMoneCredDA com valor.
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT t.idtceatualizamonecredda  AS id,
       t.nratualizacao            AS nrAtualizacao,
       t.nranoatualizacao         AS nrAnoAtualizacao,
       t.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
       t.dtatualizacao            AS dtAtualizacao,
       t.vlatualizacao            AS vlAtualizacao,
       t.nrdivida                 AS nrDivida,
       t.nranodivida              AS nrAnoDivida,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.idtipocredito            AS idTipoCredito
  FROM tceAtualizaMoneCredDA t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vlatualizacao, 0) <> 0
 ORDER BY t.nranoatualizacao, t.nratualizacao
