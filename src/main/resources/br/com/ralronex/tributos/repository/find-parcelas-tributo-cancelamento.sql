-- Receitas tributo das parcelas em aberto (tipo de situação 'A', valor positivo) da entidade e tipo de cadastro dados,
-- nas situações legais situacoesLegais, com o valor a cancelar = valor da receita x percentual / 100. Os marcadores
-- SELECTS (colunas "dpr.x as y," opcionais) e FILTROS (" AND ..." sobre dpr e p) vêm do filtro.
SELECT $[SELECTS]
       p.iddebitoparcela                   AS id,
       td.iddebito                         AS idDebito,
       dpr.entidade                        AS entidade,
       dpr.exercicio                       AS exercicio,
       dpr.tipocadastro                    AS tipoCadastro,
       dpr.cadastrogeral                   AS cadastroGeral,
       dpr.guiarecolhimento                AS divida,
       dpr.subdivida                       AS subDivida,
       dpr.parcela                         AS parcela,
       dpr.receita                         AS tributo,
       p.situacaolegal                     AS situacaoLegal,
       ROUND(dpr.valor * :percentual / 100, 2) AS valorCancelamento,
       ARRAY[CAST(dpr.iddebitoparcelareceita AS NUMERIC)] AS iddebitoparcelareceitas
  FROM tribdebitoparcelareceita dpr
  JOIN tribdebitoparcela p
    ON p.entidade = dpr.entidade
   AND p.exercicio = dpr.exercicio
   AND p.tipocadastro = dpr.tipocadastro
   AND p.cadastrogeral = dpr.cadastrogeral
   AND p.guiarecolhimento = dpr.guiarecolhimento
   AND p.subdivida = dpr.subdivida
   AND p.parcela = dpr.parcela
  JOIN tribdebito td
    ON td.entidade = p.entidade
   AND td.exercicio = p.exercicio
   AND td.tipocadastro = p.tipocadastro
   AND td.cadastrogeral = p.cadastrogeral
   AND td.guiarecolhimento = p.guiarecolhimento
   AND td.subdivida = p.subdivida
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = p.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE dpr.entidade = :entidade
   AND dpr.tipocadastro = :tipoCadastro
   AND p.situacaolegal IN (:situacoesLegais)
   AND ttsp.tipo = 'A'
   AND dpr.valor > 0
   AND dpr.receita = :tributo
   $[FILTROS]
 ORDER BY dpr.exercicio, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela
