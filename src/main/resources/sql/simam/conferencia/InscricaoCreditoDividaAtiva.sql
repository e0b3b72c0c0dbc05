-- Conferência do SIM-AM, arquivo 7 (Inscrição de Crédito em Dívida Ativa): uma linha com o total dos registros de tceInscCreditoDA
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY. Em janeiro
-- (:mes = 1) entram também as inscrições de implantação de saldo (operação 2) do ano :ano.
SELECT CAST(7 AS BIGINT) AS codigoArquivo,
       CAST('Inscrição de Crédito em Dívida Ativa' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vlinscricao), 0) FROM tceInscCreditoDA h WHERE (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano))) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDebitoInscCreditoDA i JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = i.idtceinsccreditoda WHERE (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano)))
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceRestituicaoDA i JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = i.idtcerestda WHERE (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano))) AS valorIntegrado,
       CAST(0 AS NUMERIC) AS valorRetencao,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceRestituicaoDA i JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = i.idtcerestda WHERE (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano))) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = e.idregistro
                WHERE e.identificadorarquivo = 'INSCRICAO_CREDITO_DIVIDA_ATIVA'
                  AND (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano))) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceInscCreditoDA h WHERE (h.dtinscricao BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranodivida = :ano)) AND (h.nrdivida IS NULL OR h.nranodivida IS NULL OR (h.idtipooperacaocredito = 3 AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)))) AS temErroNrCreditoDivida
