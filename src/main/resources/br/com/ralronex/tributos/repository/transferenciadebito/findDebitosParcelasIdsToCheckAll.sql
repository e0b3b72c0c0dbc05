-- Ids (tribdebitoparcela.iddebitoparcela) of every open parcela that findDebitosParcelas.sql lists for the
-- same filter. The format placeholder receives the filter (" and ..." over tribdebitoparcela and
-- tribdebito), so any literal percent sign here must be doubled.
SELECT tribdebitoparcela.iddebitoparcela
  FROM tribdebitoparcela tribdebitoparcela
  JOIN tribdebito tribdebito
    ON tribdebito.entidade = tribdebitoparcela.entidade
   AND tribdebito.exercicio = tribdebitoparcela.exercicio
   AND tribdebito.tipocadastro = tribdebitoparcela.tipocadastro
   AND tribdebito.cadastrogeral = tribdebitoparcela.cadastrogeral
   AND tribdebito.guiarecolhimento = tribdebitoparcela.guiarecolhimento
   AND tribdebito.subdivida = tribdebitoparcela.subdivida
  JOIN tribsituacaoparcela tribsituacaoparcela
    ON tribsituacaoparcela.situacaoparcela = tribdebitoparcela.situacaodebito
 WHERE tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
   %s
 ORDER BY tribdebitoparcela.iddebitoparcela
