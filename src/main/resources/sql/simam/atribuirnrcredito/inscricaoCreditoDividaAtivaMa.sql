-- Atribuição de nrCredito do SIM-AM: as Inscrições de Crédito em Dívida Ativa (tceInscCreditoDA) com
-- data de inscrição no período (:dataInicial a :dataFinal, trocados pelo código por datas entre
-- aspas) que ainda estão sem número/ano de crédito.
SELECT t.idtceinsccreditoda      AS id,
       t.nrdivida                AS nrDivida,
       t.nranodivida             AS nrAnoDivida,
       t.nrcredito               AS nrCredito,
       t.nranocredito            AS nrAnoCredito,
       t.idtipooperacaocredito   AS idTipoOperacaoCredito,
       t.idtiponaturezacredito   AS idTipoNaturezaCredito,
       t.idtipocredito           AS idTipoCredito,
       t.nranobase               AS nrAnoBase,
       t.cdcontroleleiato        AS cdControleLeiAto,
       t.dtinscricao             AS dtInscricao,
       t.vlinscricao             AS vlInscricao,
       t.nranoinscricao          AS nrAnoInscricao
  FROM tceInscCreditoDA t
 WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal
   AND (t.nrcredito IS NULL OR t.nranocredito IS NULL)
 ORDER BY t.nranodivida, t.nrdivida
