-- Conferência do SIM-AM, arquivo 11 (Dedução de Crédito em Dívida Ativa): uma linha com o total dos registros de tceDeducaoCreditoDA
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (DEBITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(11 AS BIGINT) AS codigoArquivo,
       CAST('Dedução de Crédito em Dívida Ativa' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vldeducao), 0) FROM tceDeducaoCreditoDA h WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCancelamentoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCreditoCreditoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamentoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamentoReabDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParcDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParcReabilitaDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('DEBITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = e.idregistro
                WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO_DIVIDA_ATIVA'
                  AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceDeducaoCreditoDA h WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal AND (h.nrdivida IS NULL OR h.nranodivida IS NULL)) AS temErroNrCreditoDivida
