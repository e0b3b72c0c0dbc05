-- Conferência do SIM-AM, arquivo 3 (Atualização Monetária de Crédito): uma linha com o total dos registros de tceAtualizaMoneCred
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(3 AS BIGINT) AS codigoArquivo,
       CAST('Atualização Monetária de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlatualizacao), 0) FROM tceAtualizaMoneCred h WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneCredContrib i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMonePagamento i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMonePagamentoReab i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneParc i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneParcReab i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceAtualizaMoneReajuste i JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = i.idtceatualizamonecred WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceAtualizaMoneCred h ON h.idtceatualizamonecred = e.idregistro
                WHERE e.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO'
                  AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceAtualizaMoneCred h WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)) AS temErroNrCreditoDivida
