-- Manutenção de arquivo do SIM-AM: os Estornos de Atualização Monetária de Crédito em Dívida Ativa
-- (tceAtualizaMoneCredDAEst) com data de estorno no período (:dataInicial a :dataFinal), com as
-- mensagens dos erros de importação gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtceatualizamonecreddaest   AS id,
       t.nrestorno                    AS nrEstorno,
       t.nranoestorno                 AS nrAnoEstorno,
       t.nratualizacao                AS nrAtualizacao,
       t.nranoatualizacao             AS nrAnoAtualizacao,
       t.cdcontroleleiato             AS cdControleLeiAto,
       t.dtestorno                    AS dtEstorno,
       t.vlestorno                    AS vlEstorno,
       t.dsmotivo                     AS dsMotivo,
       t.idtipoatualizacaocredito     AS idTipoAtualizacaoCredito,
       t.idtipocredito                AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtceatualizamonecreddaest) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtceatualizamonecreddaest) AS errosImportacaoSIMAM
  FROM tceAtualizaMoneCredDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
