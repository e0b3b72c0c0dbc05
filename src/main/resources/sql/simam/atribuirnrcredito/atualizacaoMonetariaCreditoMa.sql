-- Atribuição de nrCredito do SIM-AM: as Atualizações Monetárias de Crédito (tceAtualizaMoneCred) com
-- data de atualização no período (:dataInicial a :dataFinal, trocados pelo código por datas entre
-- aspas) que ainda estão sem número/ano de crédito.
SELECT t.idtceatualizamonecred      AS id,
       t.nratualizacao              AS nrAtualizacao,
       t.nranoatualizacao           AS nrAnoAtualizacao,
       t.nrcredito                  AS nrCredito,
       t.nranocredito               AS nrAnoCredito,
       t.cdcontroleleiato           AS cdControleLeiAto,
       t.idtipoatualizacaocredito   AS idTipoAtualizacaoCredito,
       t.dtatualizacao              AS dtAtualizacao,
       t.vlatualizacao              AS vlAtualizacao,
       t.idtipocredito              AS idTipoCredito
  FROM tceAtualizaMoneCred t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND (t.nrcredito IS NULL OR t.nranocredito IS NULL)
 ORDER BY t.nranoatualizacao, t.nratualizacao
