-- Consulta de saldo por número de crédito do SIM-AM: para cada crédito do ano :nranocredito (a
-- partir do exercício de implantação :exercicioImplantacao), o saldo anterior ao período (movimentos
-- de :dataSaldo, início do ano, até o dia anterior a :dataInicial), os movimentos do período
-- (:dataInicial a :dataFinal) por arquivo e o saldo atual. Os movimentos vêm dos registros TCE:
-- lançamento, atualização e estorno de dedução somam; estorno de lançamento, estorno de atualização,
-- dedução, inscrição em dívida ativa e arrecadação de crédito não inscrito subtraem (os estornos
-- destes somam). A arrecadação conta no primeiro dia do seu mês de referência. O código troca o
-- marcador de formatação abaixo pelos filtros (and ... sobre filtro.nrcredito/filtro.idTipoCredito)
-- e acrescenta ORDER BY e paginação, ou envolve tudo num SELECT COUNT(*).
SELECT filtro.*
  FROM (SELECT mov.nrCredito,
               mov.nrAnoCredito,
               MAX(mov.idTipoCredito) AS idTipoCredito,
               SUM(CASE WHEN mov.data < :dataInicial THEN mov.valor * mov.sinal ELSE 0 END) AS saldoMesAnterior,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'LANC' THEN mov.valor ELSE 0 END) AS lancamentoCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTLANC' THEN mov.valor ELSE 0 END) AS estornoLancCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ATU' THEN mov.valor ELSE 0 END) AS atualizacaoCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTATU' THEN mov.valor ELSE 0 END) AS estornoAtualCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'DED' THEN mov.valor ELSE 0 END) AS deducaoCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTDED' THEN mov.valor ELSE 0 END) AS estornoDeducaoCreditoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'INSC' THEN mov.valor ELSE 0 END) AS inscricaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTINSC' THEN mov.valor ELSE 0 END) AS estornoInscricaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ARR' THEN mov.valor ELSE 0 END) AS arrecadacaoMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTARR' THEN mov.valor ELSE 0 END) AS estornoArrecadacaoMes,
               SUM(mov.valor * mov.sinal) AS saldoAtual
          FROM (SELECT lc.nrcredito AS nrCredito, lc.nranocredito AS nrAnoCredito, CAST(lc.idtipocredito AS BIGINT) AS idTipoCredito,
                       lc.dtlancamento AS data, 'LANC' AS tipo, 1 AS sinal, COALESCE(lc.vllancamento, 0) AS valor
                  FROM tceLancCredito lc
                UNION ALL
                SELECT e.nrcredito, e.nranocredito, CAST(NULL AS BIGINT), e.dtestorno, 'ESTLANC', -1, COALESCE(e.vlestorno, 0)
                  FROM tceLancCreditoEst e
                UNION ALL
                SELECT a.nrcredito, a.nranocredito, a.idtipocredito, a.dtatualizacao, 'ATU', 1, COALESCE(a.vlatualizacao, 0)
                  FROM tceAtualizaMoneCred a
                UNION ALL
                SELECT a.nrcredito, a.nranocredito, ae.idtipocredito, ae.dtestorno, 'ESTATU', -1, COALESCE(ae.vlestorno, 0)
                  FROM tceAtualizaMoneCredEst ae
                  JOIN tceAtualizaMoneCred a ON a.nratualizacao = ae.nratualizacao AND a.nranoatualizacao = ae.nranoatualizacao
                UNION ALL
                SELECT d.nrcredito, d.nranocredito, d.idtipocredito, d.dtdeducao, 'DED', -1, COALESCE(d.vldeducao, 0)
                  FROM tceDeducaoCredito d
                UNION ALL
                SELECT d.nrcredito, d.nranocredito, de.idtipocredito, de.dtestorno, 'ESTDED', 1, COALESCE(de.vlestorno, 0)
                  FROM tceDeducaoCreditoEst de
                  JOIN tceDeducaoCredito d ON d.nrdeducao = de.nrdeducao AND d.nranodeducao = de.nranodeducao
                UNION ALL
                SELECT i.nrcredito, i.nranocredito, CAST(i.idtipocredito AS BIGINT), i.dtinscricao, 'INSC', -1, COALESCE(i.vlinscricao, 0)
                  FROM tceInscCreditoDA i
                UNION ALL
                SELECT i.nrcredito, i.nranocredito, CAST(i.idtipocredito AS BIGINT), ie.dtestorno, 'ESTINSC', 1, COALESCE(ie.vlestorno, 0)
                  FROM tceInscCreditoDAEst ie
                  JOIN tceInscCreditoDA i ON i.nrdivida = ie.nrdivida AND i.nranodivida = ie.nranodivida
                UNION ALL
                SELECT r.nrcredito, r.nranocredito, r.idtipocredito, MAKE_DATE(CAST(r.nrano AS INTEGER), CAST(r.nrmes AS INTEGER), 1),
                       'ARR', -1, COALESCE(r.vlarrecadacao, 0)
                  FROM tceArrecadacaoTipoCredito r
                 WHERE r.idtipoorigemreceita = 1
                UNION ALL
                SELECT r.nrcredito, r.nranocredito, r.idtipocredito, re.dtestorno, 'ESTARR', 1, COALESCE(re.vlestorno, 0)
                  FROM tceArrecadacaoTipoCreditoEst re
                  JOIN tceArrecadacaoTipoCredito r ON r.nrarrecadacao = re.nrarrecadacao AND r.nranoarrecadacao = re.nranoarrecadacao
                 WHERE r.idtipoorigemreceita = 1) mov
         WHERE mov.nrCredito IS NOT NULL
           AND mov.nrAnoCredito = :nranocredito
           AND mov.nrAnoCredito >= :exercicioImplantacao
           AND mov.data >= :dataSaldo
           AND mov.data <= :dataFinal
         GROUP BY mov.nrCredito, mov.nrAnoCredito) filtro
 WHERE 1 = 1 %s
