-- Conferência do SIM-AM, arquivo 14 (Estorno de Arrecadação por Tipo de Crédito): uma linha com o total dos registros de tceArrecadacaoTipoCreditoEst
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(14 AS BIGINT) AS codigoArquivo,
       CAST('Estorno de Arrecadação por Tipo de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlestorno), 0) FROM tceArrecadacaoTipoCreditoEst h WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoCredContribEst i JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = i.idtcearrtipocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoPagamentoEst i JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = i.idtcearrtipocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorIntegrado,
       (SELECT COALESCE(SUM(rc.valortotalestorno), 0) FROM tceArrTipoCreditoRetencaoEst l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = l.idtcearrtipocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS valorRetencao,
       CAST(0 AS NUMERIC) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = e.idregistro
                WHERE e.identificadorarquivo = 'ESTORNO_ARRECADACAO_TIPO_CREDITO'
                  AND h.dtestorno BETWEEN :dataInicial AND :dataFinal) AS temErroImportacao,
       FALSE AS temErroNrCreditoDivida
