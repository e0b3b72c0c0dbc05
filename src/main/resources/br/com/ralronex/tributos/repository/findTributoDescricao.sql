-- Tributos (receitas, com descrição de tribReceita) das parcelas em aberto (tipo de situação 'A', valor positivo) da
-- entidade e tipo de cadastro dados, nas situações legais situacoesLegais, sem repetição. Os marcadores SELECTS
-- (colunas "dpr.x as y," opcionais) e FILTROS (" AND ..." sobre dpr e p) vêm do filtro.
SELECT DISTINCT $[SELECTS]
       dpr.receita                         AS tributo,
       tr.descricao                        AS descricaoTributo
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
  LEFT JOIN tribreceita tr
    ON tr.entidade = dpr.entidade
   AND tr.exercicio = dpr.exercicio
   AND tr.receita = dpr.receita
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = p.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE dpr.entidade = :entidade
   AND dpr.tipocadastro = :tipoCadastro
   AND p.situacaolegal IN (:situacoesLegais)
   AND ttsp.tipo = 'A'
   AND dpr.valor > 0
   $[FILTROS]
 ORDER BY dpr.receita
