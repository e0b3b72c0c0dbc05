-- Relatório gerencial: saldo em aberto (oxy) em :DataSituacaoFinal, a soma do valor das receitas das
-- parcelas abertas hoje ou cuja situação mudou depois de :DataSituacaoFinal (estavam abertas nessa data),
-- dos débitos com data de inclusão entre :DataInclusaoInicial e :DataInclusaoFinal.
-- Universo: débitos da entidade :Entidade e exercício :Exercicio lançados pelo cálculo deste sistema (débito ligado a um calculocadastro).
WITH debitos AS (
SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datainclusao BETWEEN :DataInclusaoInicial AND :DataInclusaoFinal
   AND EXISTS (SELECT 1 FROM calculocadastro cc WHERE cc.iddebito = td.iddebito)
)
SELECT COALESCE(SUM(dpr.valor), 0) AS Valor
  FROM debitos td
  JOIN tribdebitoparcela dp
    ON dp.entidade = td.entidade
   AND dp.exercicio = td.exercicio
   AND dp.tipocadastro = td.tipocadastro
   AND dp.cadastrogeral = td.cadastrogeral
   AND dp.guiarecolhimento = td.guiarecolhimento
   AND dp.subdivida = td.subdivida
  JOIN tribsituacaoparcela sp
    ON sp.situacaoparcela = dp.situacaodebito
  JOIN tribdebitoparcelareceita dpr
    ON dpr.entidade = dp.entidade
   AND dpr.exercicio = dp.exercicio
   AND dpr.tipocadastro = dp.tipocadastro
   AND dpr.cadastrogeral = dp.cadastrogeral
   AND dpr.guiarecolhimento = dp.guiarecolhimento
   AND dpr.subdivida = dp.subdivida
   AND dpr.parcela = dp.parcela
 WHERE sp.tiposituacaoparcela IN (1, 22, 23, 24)
    OR dp.datasituacao > :DataSituacaoFinal
