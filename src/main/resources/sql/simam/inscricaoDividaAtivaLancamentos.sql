-- Inscrições de Crédito em Dívida Ativa do SIM-AM com valor (tceInscCreditoDA), com a
-- identificação TCE da entidade (:idPessoa). O código troca o marcador FILTRO (com cifrão) pela condição do período
-- (icd.dtinscricao entre :dataInicial e :dataFinal e, em janeiro, também as inscrições de
-- implantação de saldo do exercício).
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT CAST(:idPessoa AS BIGINT)  AS idPessoa,
       icd.nrdivida               AS nrDivida,
       icd.nranodivida            AS nrAnoDivida,
       icd.idtipooperacaocredito  AS idTipoOperacaoCredito,
       icd.nrcredito              AS nrCredito,
       icd.nranocredito           AS nrAnoCredito,
       icd.idtiponaturezacredito  AS idTipoNaturezaCredito,
       icd.idtipocredito          AS idTipoCredito,
       icd.nranobase              AS nrAnoBase,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = icd.cdcontroleleiato) AS cdControleLeiAto,
       icd.dtinscricao            AS dtInscricao,
       icd.vlinscricao            AS vlInscricao,
       icd.nranoinscricao         AS nrAnoInscricao
  FROM tceInscCreditoDA icd
 WHERE ($FILTRO)
   AND COALESCE(icd.vlinscricao, 0) <> 0
 ORDER BY icd.nranodivida, icd.nrdivida
