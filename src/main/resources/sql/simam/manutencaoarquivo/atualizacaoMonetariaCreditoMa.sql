-- Manutenção de arquivo do SIM-AM: as Atualizações Monetárias de Crédito (tceAtualizaMoneCred) com data
-- de atualização no período (:dataInicial a :dataFinal), com as mensagens dos erros de importação
-- gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtceatualizamonecred      AS id,
       t.nratualizacao              AS nrAtualizacao,
       t.nranoatualizacao           AS nrAnoAtualizacao,
       t.nrcredito                  AS nrCredito,
       t.nranocredito               AS nrAnoCredito,
       t.cdcontroleleiato           AS cdControleLeiAto,
       t.idtipoatualizacaocredito   AS idTipoAtualizacaoCredito,
       t.dtatualizacao              AS dtAtualizacao,
       t.vlatualizacao              AS vlAtualizacao,
       t.idtipocredito              AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO'
           AND e.idregistro = t.idtceatualizamonecred) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO'
                  AND e.idregistro = t.idtceatualizamonecred) AS errosImportacaoSIMAM
  FROM tceAtualizaMoneCred t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoatualizacao, t.nratualizacao
