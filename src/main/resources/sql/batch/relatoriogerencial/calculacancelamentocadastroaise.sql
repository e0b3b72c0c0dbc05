-- Relatório gerencial: quantidade de cadastros do lançamento anual (aise) com parcela cancelada.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio lançados pelo cálculo anual legado (receita com número de cálculo e sem calculocadastro),
-- com data de lançamento entre :DataInicial e :DataFinal.
SELECT COUNT(DISTINCT CAST(td.tipocadastro AS VARCHAR(5)) || '-' || CAST(td.cadastrogeral AS VARCHAR(20))) AS Qtde
  FROM (SELECT td.*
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
) td
  JOIN tribdebitoparcela dp
    ON dp.entidade = td.entidade
   AND dp.exercicio = td.exercicio
   AND dp.tipocadastro = td.tipocadastro
   AND dp.cadastrogeral = td.cadastrogeral
   AND dp.guiarecolhimento = td.guiarecolhimento
   AND dp.subdivida = td.subdivida
  JOIN tribsituacaoparcela sp
    ON sp.situacaoparcela = dp.situacaodebito
 WHERE sp.tiposituacaoparcela IN (7, 25, 29)
