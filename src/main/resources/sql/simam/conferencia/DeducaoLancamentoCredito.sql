-- Conferência do SIM-AM, arquivo 5 (Dedução de Crédito): uma linha com o total dos registros de tceDeducaoCredito
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (DEBITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(5 AS BIGINT) AS codigoArquivo,
       CAST('Dedução de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vldeducao), 0) FROM tceDeducaoCredito h WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCancelamento i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoCreditoCredito i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoIsencao i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamento i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoPagamentoReab i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParc i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceDeducaoParcReabilita i JOIN tceDeducaoCredito h ON h.idtcededucaocredito = i.idtcededucaocredito WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('DEBITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceDeducaoCredito h ON h.idtcededucaocredito = e.idregistro
                WHERE e.identificadorarquivo = 'DEDUCAO_CREDITO'
                  AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceDeducaoCredito h WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)) AS temErroNrCreditoDivida
