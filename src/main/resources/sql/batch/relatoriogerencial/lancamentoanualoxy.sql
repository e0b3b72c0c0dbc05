-- Relatório gerencial: valor do lançamento anual (oxy), a soma do valor das receitas dos débitos.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio lançados pelo cálculo deste sistema (débito ligado a um calculocadastro),
-- com data de lançamento entre :DataInicial e :DataFinal.
WITH debitos AS (
SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datalancamento BETWEEN :DataInicial AND :DataFinal
   AND EXISTS (SELECT 1 FROM calculocadastro cc WHERE cc.iddebito = td.iddebito)
)
SELECT SUM(dr.valorreceita) AS Valor
  FROM debitos td
  JOIN tribdebitoreceita dr
    ON dr.entidade = td.entidade
   AND dr.exercicio = td.exercicio
   AND dr.tipocadastro = td.tipocadastro
   AND dr.cadastrogeral = td.cadastrogeral
   AND dr.guiarecolhimento = td.guiarecolhimento
   AND dr.subdivida = td.subdivida
