-- Conferência analítica do SIM-AM, arquivo 10, Estorno de Atualização Monetária de Crédito em Dívida Ativa: itens dos estornos com
-- data no período; integrado: valores atualizados em dívida ativa cuja origem foi estornada no
-- período.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneApropriacaoDAEst i JOIN tceAtualizaMoneCredDAEst h ON h.idtceatualizamonecreddaest = i.idtceatualizamonecreddaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneCredCredDAEst i JOIN tceAtualizaMoneCredDAEst h ON h.idtceatualizamonecreddaest = i.idtceatualizamonecreddaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMonePagamentoDAEst i JOIN tceAtualizaMoneCredDAEst h ON h.idtceatualizamonecreddaest = i.idtceatualizamonecreddaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneParcDAEst i JOIN tceAtualizaMoneCredDAEst h ON h.idtceatualizamonecreddaest = i.idtceatualizamonecreddaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneReajusteDAEst i JOIN tceAtualizaMoneCredDAEst h ON h.idtceatualizamonecreddaest = i.idtceatualizamonecreddaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT d.iddebitoparcelareceita AS p, d.valor AS v
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi ON tepi.entidade = tep.entidade AND tepi.exercicio = tep.exercicio AND tepi.estorno = tep.estorno
          JOIN tceAtualizaMonePagamentoDA d ON d.idpagamentobloqueto = tepi.idpagamentobloqueto AND d.iddebitoparcelareceita = tepi.iddebitoparcelareceita
         WHERE tep.data BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT d.iddebitoparcelareceita, d.valor
          FROM tribestornoreajuste ter
          JOIN tceAtualizaMoneReajusteDA d ON d.idreajuste = ter.idreajuste
         WHERE ter.data BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT d.iddebitoparcelareceita, d.valor
          FROM tribestornoparcelamento tep
          JOIN tceAtualizaMoneParcDA d ON d.idparcelamento = tep.idparcelamento
         WHERE tep.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tep.estornado, 'N') <> 'S'
), linhas AS (
        SELECT a.p, a.v AS valorArquivo, CAST(0 AS NUMERIC) AS valorIntegrado FROM arquivo a
        UNION ALL
        SELECT g.p, CAST(0 AS NUMERIC), g.v FROM integrado g
)
SELECT d.idDebito,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.tipoDivida,
       d.subDivida,
       SUM(d.valorArquivo)                         AS valorArquivo,
       SUM(d.valorIntegrado)                       AS valorIntegrado,
       SUM(d.valorArquivo) - SUM(d.valorIntegrado) AS valorDiferenca
  FROM (SELECT td.iddebito                            AS idDebito,
               td.exercicio                           AS exercicio,
               CAST(td.tipocadastro AS VARCHAR(20))   AS tipoCadastro,
               td.cadastrogeral                       AS cadastroGeral,
               CAST(td.guiarecolhimento AS VARCHAR(20)) AS tipoDivida,
               td.subdivida                           AS subDivida,
               COALESCE(l.valorArquivo, 0)            AS valorArquivo,
               COALESCE(l.valorIntegrado, 0)          AS valorIntegrado,
               COALESCE(l.valorArquivo, 0) - COALESCE(l.valorIntegrado, 0) AS valorDiferenca
          FROM linhas l
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = l.p
          JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida) d
 WHERE :whereParam
 GROUP BY d.idDebito, d.exercicio, d.tipoCadastro, d.cadastroGeral, d.tipoDivida, d.subDivida
HAVING :comDiferencaParam
 ORDER BY :sortParam
