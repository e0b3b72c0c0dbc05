-- Relatório gerencial: soma das revisões líquidas já gravadas (tribarrecadacaoanualmes) nos meses anteriores
-- a :MesAnalise da entidade :Entidade e exercício :Exercicio (zero quando não há nenhuma).
SELECT COALESCE(SUM(m.revisoes), 0) AS Revisoes
  FROM tribarrecadacaoanualmes m
 WHERE m.entidade = :Entidade
   AND m.exercicio = :Exercicio
   AND m.mes < :MesAnalise
