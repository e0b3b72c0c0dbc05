-- Manutenção de arquivo do SIM-AM: os Estornos de Dedução de Crédito em Dívida Ativa
-- (tceDeducaoCreditoDAEst) com data de estorno no período (:dataInicial a :dataFinal), com as
-- mensagens dos erros de importação gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtcededucaocreditodaest   AS id,
       t.nrestorno                  AS nrEstorno,
       t.nranoestorno               AS nrAnoEstorno,
       t.nrdeducao                  AS nrDeducao,
       t.nranodeducao               AS nrAnoDeducao,
       t.cdcontroleleiato           AS cdControleLeiAto,
       t.dtestorno                  AS dtEstorno,
       t.vlestorno                  AS vlEstorno,
       t.dsmotivo                   AS dsMotivo,
       t.idtipocredito              AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtcededucaocreditodaest) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtcededucaocreditodaest) AS errosImportacaoSIMAM
  FROM tceDeducaoCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
