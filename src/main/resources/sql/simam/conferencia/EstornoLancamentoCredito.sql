-- Conferência do SIM-AM, arquivo 2 (Estorno de Lançamento de Crédito): uma linha com o total dos registros de tceLancCreditoEst
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (DEBITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(2 AS BIGINT) AS codigoArquivo,
       CAST('Estorno de Lançamento de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlestorno), 0) FROM tceLancCreditoEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDebitoLancCreditoEst i JOIN tceLancCreditoEst h ON h.idtcelanccreditoest = i.idtcelanccreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('DEBITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceLancCreditoEst h ON h.idtcelanccreditoest = e.idregistro
                WHERE e.identificadorarquivo = 'ESTORNO_LANCAMENTO_CREDITO'
                  AND h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceLancCreditoEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)) AS temErroNrCreditoDivida
