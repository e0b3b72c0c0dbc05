-- Conferência do SIM-AM, arquivo 9 (Atualização Monetária de Crédito em Dívida Ativa): uma linha com o total dos registros de tceAtualizaMoneCredDA
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(9 AS BIGINT) AS codigoArquivo,
       CAST('Atualização Monetária de Crédito em Dívida Ativa' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlatualizacao), 0) FROM tceAtualizaMoneCredDA h WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneCredCredDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMonePagamentoDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMonePagamentoReabDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneParcDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneParcReabDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneReajusteDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = e.idregistro
                WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA'
                  AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceAtualizaMoneCredDA h WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal AND (h.nrdivida IS NULL OR h.nranodivida IS NULL)) AS temErroNrCreditoDivida
