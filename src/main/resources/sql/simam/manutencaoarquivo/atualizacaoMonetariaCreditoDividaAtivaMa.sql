-- Manutenção de arquivo do SIM-AM: as Atualizações Monetárias de Crédito em Dívida Ativa
-- (tceAtualizaMoneCredDA) com data de atualização no período (:dataInicial a :dataFinal), com as
-- mensagens dos erros de importação gravados para o registro (triberrosimportacaosimam) e se há algum.
SELECT t.idtceatualizamonecredda    AS id,
       t.nratualizacao              AS nrAtualizacao,
       t.nranoatualizacao           AS nrAnoAtualizacao,
       t.idtipoatualizacaocredito   AS idTipoAtualizacaoCredito,
       t.dtatualizacao              AS dtAtualizacao,
       t.vlatualizacao              AS vlAtualizacao,
       t.nrdivida                   AS nrDivida,
       t.nranodivida                AS nrAnoDivida,
       t.cdcontroleleiato           AS cdControleLeiAto,
       t.idtipocredito              AS idTipoCredito,
       (SELECT STRING_AGG(e.mensagemerro, '; ' ORDER BY e.id)
          FROM triberrosimportacaosimam e
         WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
           AND e.idregistro = t.idtceatualizamonecredda) AS mensagemErro,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
                  AND e.idregistro = t.idtceatualizamonecredda) AS errosImportacaoSIMAM
  FROM tceAtualizaMoneCredDA t
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoatualizacao, t.nratualizacao
