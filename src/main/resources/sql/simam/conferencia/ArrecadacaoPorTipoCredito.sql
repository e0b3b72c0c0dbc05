-- Conferência do SIM-AM, arquivo 13 (Arrecadação por Tipo de Crédito): uma linha com o total dos registros de tceArrecadacaoTipoCredito
-- do mês de referência (:mes/:ano) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (DEBITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY.
SELECT CAST(13 AS BIGINT) AS codigoArquivo,
       CAST('Arrecadação por Tipo de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlarrecadacao), 0) FROM tceArrecadacaoTipoCredito h WHERE h.nrano = :ano AND h.nrmes = :mes) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoCredContrib i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoPagamento i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoPagReab i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoPgtoCredito i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes)
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoDevolucao i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes) AS valorIntegrado,
       (SELECT COALESCE(SUM(rc.valor), 0) FROM tceArrTipoCreditoRetencao l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = l.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes) AS valorRetencao,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceArrTipoCreditoDevolucao i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = :ano AND h.nrmes = :mes) AS valorRestituicao,
       CAST('DEBITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = e.idregistro
                WHERE e.identificadorarquivo = 'ARRECADACAO_TIPO_CREDITO'
                  AND h.nrano = :ano AND h.nrmes = :mes) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceArrecadacaoTipoCredito h WHERE h.nrano = :ano AND h.nrmes = :mes AND ((h.idtipoorigemreceita = 1 AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)) OR (h.idtipoorigemreceita = 2 AND (h.nrdivida IS NULL OR h.nranodivida IS NULL)))) AS temErroNrCreditoDivida
