-- Manutenção de arquivo do SIM-AM: as Deduções de Crédito em Dívida Ativa (tceDeducaoCreditoDA) com
-- data de dedução no período (:dataInicial a :dataFinal), com as mensagens dos erros de importação
-- gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtcededucaocreditoda   AS id,
       t.nrdeducao               AS nrDeducao,
       t.nranodeducao            AS nrAnoDeducao,
       t.idtipodeducaocredito    AS idTipoDeducaoCredito,
       t.dtdeducao               AS dtDeducao,
       t.vldeducao               AS vlDeducao,
       t.dsmotivo                AS dsMotivo,
       t.nrdivida                AS nrDivida,
       t.nranodivida             AS nrAnoDivida,
       t.cdcontroleleiato        AS cdControleLeiAto,
       t.idtipocredito           AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtcededucaocreditoda) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtcededucaocreditoda) AS errosImportacaoSIMAM
  FROM tceDeducaoCreditoDA t
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodeducao, t.nrdeducao
