-- Conferência do SIM-AM, arquivo 1 (Lançamento de Crédito): uma linha com o total dos registros de tceLancCredito
-- com data no período (:dataInicial a :dataFinal) (valorArquivo), a soma dos itens integrados a eles (valorIntegrado), as retenções
-- contábeis e as restituições vinculadas, o tipo do arquivo no saldo (CREDITO), se há erro de importação
-- gravado para algum registro e se algum está sem número de crédito/dívida. O código une os 14
-- arquivos com UNION ALL: as colunas seguem a mesma ordem em todos e não há ORDER BY. Em janeiro
-- (:mes = 1) entram também os lançamentos de implantação de saldo (operação 2) do ano :ano.
SELECT CAST(1 AS BIGINT) AS codigoArquivo,
       CAST('Lançamento de Crédito' AS VARCHAR(100)) AS arquivo,
       (SELECT COALESCE(SUM(h.vllancamento), 0) FROM tceLancCredito h WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano))) AS valorArquivo,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceDebitoLancCredito i JOIN tceLancCredito h ON h.idtcelanccredito = i.idtcelanccredito WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano)))
         + (SELECT COALESCE(SUM(i.valor), 0) FROM tceRestituicaoLancCredito i JOIN tceLancCredito h ON h.idtcelanccredito = i.idtcerestlanccredito WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano))) AS valorIntegrado,
       (SELECT COALESCE(SUM(rc.valor), 0) FROM tceRetencaoLancCredito l JOIN tceRetencaoContabil rc ON rc.idretencaocontabil = l.idretencaocontabil JOIN tceLancCredito h ON h.idtcelanccredito = l.idtcelanccredito WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano))) AS valorRetencao,
       (SELECT COALESCE(SUM(i.valor), 0) FROM tceRestituicaoLancCredito i JOIN tceLancCredito h ON h.idtcelanccredito = i.idtcerestlanccredito WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano))) AS valorRestituicao,
       CAST('CREDITO' AS VARCHAR(10)) AS tipoArquivo,
       EXISTS (SELECT 1
                 FROM triberrosimportacaosimam e
                 JOIN tceLancCredito h ON h.idtcelanccredito = e.idregistro
                WHERE e.identificadorarquivo = 'LANCAMENTO_CREDITO'
                  AND (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano))) AS temErroImportacao,
       EXISTS (SELECT 1 FROM tceLancCredito h WHERE (h.dtlancamento BETWEEN :dataInicial AND :dataFinal OR (:mes = 1 AND h.idtipooperacaocredito = 2 AND h.nranocredito = :ano)) AND (h.nrcredito IS NULL OR h.nranocredito IS NULL)) AS temErroNrCreditoDivida
