-- Exercícios of the debts that can enter the rol de dívidas, ascending.
-- A debt belongs to the rol when it is constituted, was included or accounted on or before the reference
-- date :dataLimiteVencimento, and has a parcela that is open (situação of a type 'A' of TipoSituacaoParcela:
-- 1, 22, 23, 24) or whose situação changed after the reference date, with situação legal in :situacaoLegal.
-- The format placeholder receives the GeraRolDTO filter (" and ..." over tribdebito), so any literal
-- percent sign in this file must be doubled.
SELECT DISTINCT tribdebito.exercicio
  FROM tribdebito tribdebito
  JOIN tribdebitoparcela tribdebitoparcela
    ON tribdebitoparcela.entidade = tribdebito.entidade
   AND tribdebitoparcela.exercicio = tribdebito.exercicio
   AND tribdebitoparcela.tipocadastro = tribdebito.tipocadastro
   AND tribdebitoparcela.cadastrogeral = tribdebito.cadastrogeral
   AND tribdebitoparcela.guiarecolhimento = tribdebito.guiarecolhimento
   AND tribdebitoparcela.subdivida = tribdebito.subdivida
  JOIN tribsituacaoparcela tribsituacaoparcela
    ON tribsituacaoparcela.situacaoparcela = tribdebitoparcela.situacaodebito
 WHERE tribdebito.constituido = 'S'
   AND (tribdebito.datainclusao <= :dataLimiteVencimento
        OR tribdebito.datacontabilizacao <= :dataLimiteVencimento)
   AND (tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
        OR tribdebitoparcela.datasituacao > :dataLimiteVencimento)
   AND COALESCE(tribdebitoparcela.situacaolegal, 0) IN (:situacaoLegal)
   %s
 ORDER BY tribdebito.exercicio
