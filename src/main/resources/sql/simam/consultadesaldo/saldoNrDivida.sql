-- Consulta de saldo por número de dívida do SIM-AM: para cada dívida do ano :nranodivida (a partir
-- do exercício de implantação :exercicioImplantacao), o saldo anterior ao período (movimentos de
-- :dataSaldo, início do ano, até o dia anterior a :dataInicial), os movimentos do período
-- (:dataInicial a :dataFinal) por arquivo e o saldo atual. Os movimentos vêm dos registros TCE:
-- inscrição, atualização e estorno de dedução somam; estorno de inscrição, estorno de atualização,
-- dedução e arrecadação de dívida ativa subtraem (o estorno da arrecadação soma). A arrecadação conta
-- no primeiro dia do seu mês de referência. O código troca o marcador de formatação abaixo pelos
-- filtros (and ... sobre filtro.nrdivida/filtro.idTipoCredito) e acrescenta ORDER BY e paginação, ou
-- envolve tudo num SELECT COUNT(*).
SELECT filtro.*
  FROM (SELECT mov.nrDivida,
               mov.nrAnoDivida,
               MAX(mov.idTipoCredito) AS idTipoCredito,
               SUM(CASE WHEN mov.data < :dataInicial THEN mov.valor * mov.sinal ELSE 0 END) AS saldoMesAnterior,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'INSC' THEN mov.valor ELSE 0 END) AS inscricaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTINSC' THEN mov.valor ELSE 0 END) AS estornoInscricaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ATU' THEN mov.valor ELSE 0 END) AS atualizacaoCreditoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTATU' THEN mov.valor ELSE 0 END) AS estornoAtualCreditoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'DED' THEN mov.valor ELSE 0 END) AS deducaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTDED' THEN mov.valor ELSE 0 END) AS estornoDeducaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ARR' THEN mov.valor ELSE 0 END) AS arrecadacaoDaMes,
               SUM(CASE WHEN mov.data >= :dataInicial AND mov.tipo = 'ESTARR' THEN mov.valor ELSE 0 END) AS estornoArrecadacaoDaMes,
               SUM(mov.valor * mov.sinal) AS saldoAtual
          FROM (SELECT i.nrdivida AS nrDivida, i.nranodivida AS nrAnoDivida, CAST(i.idtipocredito AS BIGINT) AS idTipoCredito,
                       i.dtinscricao AS data, 'INSC' AS tipo, 1 AS sinal, COALESCE(i.vlinscricao, 0) AS valor
                  FROM tceInscCreditoDA i
                UNION ALL
                SELECT ie.nrdivida, ie.nranodivida, CAST(NULL AS BIGINT), ie.dtestorno, 'ESTINSC', -1, COALESCE(ie.vlestorno, 0)
                  FROM tceInscCreditoDAEst ie
                UNION ALL
                SELECT a.nrdivida, a.nranodivida, a.idtipocredito, a.dtatualizacao, 'ATU', 1, COALESCE(a.vlatualizacao, 0)
                  FROM tceAtualizaMoneCredDA a
                UNION ALL
                SELECT a.nrdivida, a.nranodivida, ae.idtipocredito, ae.dtestorno, 'ESTATU', -1, COALESCE(ae.vlestorno, 0)
                  FROM tceAtualizaMoneCredDAEst ae
                  JOIN tceAtualizaMoneCredDA a ON a.nratualizacao = ae.nratualizacao AND a.nranoatualizacao = ae.nranoatualizacao
                UNION ALL
                SELECT d.nrdivida, d.nranodivida, d.idtipocredito, d.dtdeducao, 'DED', -1, COALESCE(d.vldeducao, 0)
                  FROM tceDeducaoCreditoDA d
                UNION ALL
                SELECT d.nrdivida, d.nranodivida, de.idtipocredito, de.dtestorno, 'ESTDED', 1, COALESCE(de.vlestorno, 0)
                  FROM tceDeducaoCreditoDAEst de
                  JOIN tceDeducaoCreditoDA d ON d.nrdeducao = de.nrdeducao AND d.nranodeducao = de.nranodeducao
                UNION ALL
                SELECT r.nrdivida, r.nranodivida, r.idtipocredito, MAKE_DATE(CAST(r.nrano AS INTEGER), CAST(r.nrmes AS INTEGER), 1),
                       'ARR', -1, COALESCE(r.vlarrecadacao, 0)
                  FROM tceArrecadacaoTipoCredito r
                 WHERE r.idtipoorigemreceita = 2
                UNION ALL
                SELECT r.nrdivida, r.nranodivida, r.idtipocredito, re.dtestorno, 'ESTARR', 1, COALESCE(re.vlestorno, 0)
                  FROM tceArrecadacaoTipoCreditoEst re
                  JOIN tceArrecadacaoTipoCredito r ON r.nrarrecadacao = re.nrarrecadacao AND r.nranoarrecadacao = re.nranoarrecadacao
                 WHERE r.idtipoorigemreceita = 2) mov
         WHERE mov.nrDivida IS NOT NULL
           AND mov.nrAnoDivida = :nranodivida
           AND mov.nrAnoDivida >= :exercicioImplantacao
           AND mov.data >= :dataSaldo
           AND mov.data <= :dataFinal
         GROUP BY mov.nrDivida, mov.nrAnoDivida) filtro
 WHERE 1 = 1 %s
