-- Manutenção de arquivo do SIM-AM: as Inscrições de Crédito em Dívida Ativa (tceInscCreditoDA) com
-- data de inscrição no período (:dataInicial a :dataFinal), com as mensagens dos erros de importação
-- gravados para o registro (triberrosimportacaosimam) e se há algum.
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
       t.nranoinscricao          AS nrAnoInscricao,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'INSCRICAO_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtceinsccreditoda) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'INSCRICAO_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtceinsccreditoda) AS erroImportacaoSimAm
  FROM tceInscCreditoDA t
 WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodivida, t.nrdivida
