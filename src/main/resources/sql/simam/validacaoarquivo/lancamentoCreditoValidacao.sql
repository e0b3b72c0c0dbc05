-- Validação das regras de importação do SIM-AM, Lançamento de Crédito: os registros de
-- tceLancCredito com data de lançamento no período (:dataInicial a :dataFinal, trocados pelo código
-- por datas entre aspas), com quantos registros repetem o número/ano do crédito (nrRegistro), o
-- número anterior do ano (0 no primeiro) e o tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo
-- idAto é o cdControleLeiAto, na entidade :entidade).
SELECT t.idtcelanccredito        AS idTceLancCredito,
       t.nrcredito               AS nrCredito,
       t.nranocredito            AS nrAnoCredito,
       t.qtdnumero               AS nrRegistro,
       COALESCE(t.nranterior, 0) AS nrCreditoAnterior,
       t.idtiponaturezacredito   AS idTipoNaturezaCredito,
       t.idtipocredito           AS idTipoCredito,
       t.dtlancamento            AS dtLancamento,
       t.nrmesbase               AS nrMesBase,
       t.nranobase               AS nrAnoBase,
       t.cdcontroleleiato        AS cdControleLeiAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       t.vllancamento            AS vlLancamento,
       t.idtipooperacaocredito   AS idTipoOperacaoCredito
  FROM (SELECT l.*,
               COUNT(*) OVER (PARTITION BY l.nrcredito, l.nranocredito) AS qtdnumero,
               LAG(l.nrcredito) OVER (PARTITION BY l.nranocredito ORDER BY l.nrcredito, l.idtcelanccredito) AS nranterior
          FROM tceLancCredito l) t
 WHERE t.dtlancamento BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranocredito, t.nrcredito
