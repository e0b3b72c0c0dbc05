-- Conferência analítica do SIM-AM, arquivo 7, Inscrição de Crédito em Dívida Ativa: itens de débito e de restituição das inscrições
-- com data no período; integrado: parcelas/receitas inscritas em dívida ativa no período e
-- devoluções de débitos em dívida ativa de exercícios anteriores.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDebitoInscCreditoDA i JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = i.idtceinsccreditoda WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceRestituicaoDA i JOIN tceInscCreditoDA h ON h.idtceinsccreditoda = i.idtcerestda WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT tdpr.iddebitoparcelareceita AS p, tdpr.valor AS v
          FROM tribdebitoparcelareceita tdpr
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tdp.situacaolegal IN (1, 2)
           AND tdp.datadividaativa BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT tdcd.iddebitoparcelareceita, tdcd.valordevolvido
          FROM tribdevolucaocredito tdc
          JOIN tribdevolucaocreditodebito tdcd ON tdcd.iddevolucaocredito = tdc.iddevolucaocredito
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tdcd.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tdc.situacao = 'D'
           AND tdc.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tdp.situacaolegal, 0) <> 0
           AND tdpr.exercicio < EXTRACT(YEAR FROM CAST(:dataInicial AS DATE))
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
