-- Conferência do SIM-AM, arquivo 8 (Estorno de Inscrição de Crédito em Dívida Ativa): uma linha com o total dos registros de tceInscCreditoDAEst
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (DEBITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(8 AS BIGINT) AS codigoArquivo,
       CAST('Estorno de Inscrição de Crédito em Dívida Ativa' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlestorno), 0) FROM tceInscCreditoDAEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDebitoInscCreditoDAEst i JOIN tceInscCreditoDAEst h ON h.idtceinsccreditodaest = i.idtceinsccreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('DEBITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceInscCreditoDAEst h ON h.idtceinsccreditodaest = e.idregistro
                WHERE e.identificadorarquivo = 'ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA'
                  AND h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceInscCreditoDAEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal AND (h.nrdivida IS NULL OR h.nranodivida IS NULL)) AS temErroNrCreditoDivida
