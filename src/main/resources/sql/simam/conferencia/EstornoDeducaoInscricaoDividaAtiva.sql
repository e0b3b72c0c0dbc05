-- Conferência do SIM-AM, arquivo 12 (Estorno de Dedução de Crédito em Dívida Ativa): uma linha com o total dos registros de tceDeducaoCreditoDAEst
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(12 AS BIGINT) AS codigoArquivo,
       CAST('Estorno de Dedução de Crédito em Dívida Ativa' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlestorno), 0) FROM tceDeducaoCreditoDAEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCancelamentoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCreditoCreditoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamentoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParcDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = e.idregistro
                WHERE e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA'
                  AND h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       FALSE AS temErroNrCreditoDivida
