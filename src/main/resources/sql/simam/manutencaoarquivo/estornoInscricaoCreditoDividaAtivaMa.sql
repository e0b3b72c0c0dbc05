-- Manutenção de arquivo do SIM-AM: os Estornos de Inscrição de Crédito em Dívida Ativa
-- (tceInscCreditoDAEst) com data de estorno no período (:dataInicial a :dataFinal), com as mensagens
-- dos erros de importação gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtceinsccreditodaest   AS id,
       t.nrestorno               AS nrEstorno,
       t.nranoestorno            AS nrAnoEstorno,
       t.nrdivida                AS nrDivida,
       t.nranodivida             AS nrAnoDivida,
       t.cdcontroleleiato        AS cdControleLeiAto,
       t.dtestorno               AS dtEstorno,
       t.vlestorno               AS vlEstorno,
       t.dsmotivo                AS dsMotivo,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtceinsccreditodaest) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtceinsccreditodaest) AS errosImportacaoSIMAM
  FROM tceInscCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
