-- Relatório gerencial: valor do lançamento anual (aise), a soma do valor das receitas dos débitos.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio lançados pelo cálculo anual legado (receita com número de cálculo e sem calculocadastro),
-- com data de lançamento entre :DataInicial e :DataFinal.
WITH debitos AS (
SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datalancamento BETWEEN :DataInicial AND :DataFinal
   AND NOT EXISTS (SELECT 1 FROM calculocadastro cc WHERE cc.iddebito = td.iddebito)
   AND EXISTS (SELECT 1
                 FROM tribdebitoreceita drc
                WHERE drc.entidade = td.entidade
                  AND drc.exercicio = td.exercicio
                  AND drc.tipocadastro = td.tipocadastro
                  AND drc.cadastrogeral = td.cadastrogeral
                  AND drc.guiarecolhimento = td.guiarecolhimento
                  AND drc.subdivida = td.subdivida
                  AND drc.calculo IS NOT NULL)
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
