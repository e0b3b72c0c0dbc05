-- Conferência do SIM-AM, arquivo 6 (Estorno de Dedução de Crédito): uma linha com o total dos registros de tceDeducaoCreditoEst
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(6 AS BIGINT) AS codigoArquivo,
       CAST('Estorno de Dedução de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlestorno), 0) FROM tceDeducaoCreditoEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCancelamentoEst i JOIN tceDeducaoCreditoEst h ON h.idtcededucaocreditoest = i.idtcededucaocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCreditoCreditoEst i JOIN tceDeducaoCreditoEst h ON h.idtcededucaocreditoest = i.idtcededucaocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamentoEst i JOIN tceDeducaoCreditoEst h ON h.idtcededucaocreditoest = i.idtcededucaocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParcelamentoEst i JOIN tceDeducaoCreditoEst h ON h.idtcededucaocreditoest = i.idtcededucaocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceDeducaoCreditoEst h ON h.idtcededucaocreditoest = e.idregistro
                WHERE e.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO'
                  AND h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       FALSE AS temErroNrCreditoDivida
