-- Manutenção de arquivo do SIM-AM: as Deduções de Crédito (tceDeducaoCredito) com data de dedução no
-- período (:dataInicial a :dataFinal), com as mensagens dos erros de importação gravados para o
-- registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtcededucaocredito    AS id,
       t.idtipodeducaocredito   AS idTipoDeducaoCredito,
       t.nrdeducao              AS nrDeducao,
       t.nranodeducao           AS nrAnoDeducao,
       t.nrcredito              AS nrCredito,
       t.nranocredito           AS nrAnoCredito,
       t.cdcontroleleiato       AS cdControleLeiAto,
       t.dtdeducao              AS dtDeducao,
       t.vldeducao              AS vlDeducao,
       t.dsmotivo               AS dsMotivo,
       t.idtipocredito          AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO'
           AND e.idregistro = t.idtcededucaocredito) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO'
                  AND e.idregistro = t.idtcededucaocredito) AS errosImportacaoSIMAM
  FROM tceDeducaoCredito t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodeducao, t.nrdeducao
