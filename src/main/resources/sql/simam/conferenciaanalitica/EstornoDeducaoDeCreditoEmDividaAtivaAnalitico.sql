-- Conferência analítica do SIM-AM, arquivo 12, Estorno de Dedução de Crédito em Dívida Ativa: itens dos estornos com data no
-- período; integrado: valores deduzidos em dívida ativa cuja origem foi estornada no período.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoCancelamentoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoCreditoCreditoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoPagamentoDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoParcDAEst i JOIN tceDeducaoCreditoDAEst h ON h.idtcededucaocreditodaest = i.idtcededucaocreditodaest WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT d.iddebitoparcelareceita AS p, d.valor AS v
          FROM tceDeducaoCancelamentoDA d
          JOIN tribcancelamentodebitoitem tcdi ON tcdi.entidade = d.entidade AND tcdi.exercicio = d.exercicio
                                              AND tcdi.idcancelamento = d.idcancelamento AND tcdi.iddebitoparcelareceita = d.iddebitoparcelareceita
         WHERE tcdi.estornado = 'S'
           AND tcdi.dataestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT d.iddebitoparcelareceita, d.valor
          FROM tceDeducaoPagamentoDA d
          JOIN tribpagamentodebito tpd ON tpd.idpagamentobloqueto = d.idpagamentobloqueto AND tpd.iddebitoparcelareceita = d.iddebitoparcelareceita
         WHERE tpd.estorno = TRUE
           AND tpd.dataestorno BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT d.iddebitoparcelareceita, d.valor
          FROM tceDeducaoParcDA d
          JOIN tribestornoparcelamento tep ON tep.idparcelamento = d.idparcelamento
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
