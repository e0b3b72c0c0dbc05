-- Conferência analítica do SIM-AM, arquivo 14, Estorno de Arrecadação por Tipo de Crédito: itens dos estornos com data no período;
-- integrado: valores arrecadados cuja origem, pagamento ou crédito do contribuinte, foi estornada
-- no período.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoCredContribEst i JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = i.idtcearrtipocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoPagamentoEst i JOIN tceArrecadacaoTipoCreditoEst h ON h.idtcearrtipocreditoest = i.idtcearrtipocreditoest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT ap.iddebitoparcelareceita AS p, ap.valor AS v
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi ON tepi.entidade = tep.entidade AND tepi.exercicio = tep.exercicio AND tepi.estorno = tep.estorno
          JOIN tceArrTipoCreditoPagamento ap ON ap.idpagamentobloqueto = tepi.idpagamentobloqueto AND ap.iddebitoparcelareceita = tepi.iddebitoparcelareceita
         WHERE tep.data BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT acc.iddebitoparcelareceita, acc.valor
          FROM tceArrTipoCreditoCredContrib acc
          JOIN tribcreditocontribuinteitem tcci ON tcci.idcreditocontribuinteitem = acc.idcreditocontribuinteitem
          JOIN tribcreditocontribuinte tcc ON tcc.entidade = tcci.entidade AND tcc.exercicio = tcci.exercicio AND tcc.creditocontribuinte = tcci.creditocontribuinte
         WHERE tcc.dataestorno BETWEEN :dataInicial AND :dataFinal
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
