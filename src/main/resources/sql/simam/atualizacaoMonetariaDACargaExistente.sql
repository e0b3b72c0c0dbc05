-- Carga existente da Atualização Monetária de Crédito em Dívida Ativa do SIM-AM: os registros de
-- tceAtualizaMoneCredDA com data de atualização no período (:dataInicial a :dataFinal), com os
-- campos que formam a chave do registro.
SELECT t.idtceatualizamonecredda  AS idTceAtualizamoneCredDA,
       t.nrdivida                 AS nrDivida,
       t.nranodivida              AS nrAnoDivida,
       t.nranoatualizacao         AS nrAnoAtualizacao,
       t.cdcontroleleiato         AS cdControleLeiAto,
       t.idtipoatualizacaocredito AS idtipoatualizacaocredito,
       t.dtatualizacao            AS dtatualizacao,
       t.vlatualizacao            AS valor,
       t.idtipocredito            AS idTipoCredito
  FROM tceAtualizaMoneCredDA t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoatualizacao, t.nratualizacao
