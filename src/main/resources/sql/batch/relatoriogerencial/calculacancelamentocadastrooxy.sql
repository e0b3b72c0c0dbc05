-- Relatório gerencial: quantidade de cadastros do lançamento anual (oxy) com parcela cancelada.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio lançados pelo cálculo deste sistema (débito ligado a um calculocadastro),
-- com data de lançamento entre :DataInicial e :DataFinal.
SELECT COUNT(DISTINCT CAST(td.tipocadastro AS VARCHAR(5)) || '-' || CAST(td.cadastrogeral AS VARCHAR(20))) AS Qtde
  FROM (SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datalancamento BETWEEN :DataInicial AND :DataFinal
   AND EXISTS (SELECT 1 FROM calculocadastro cc WHERE cc.iddebito = td.iddebito)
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
