-- Number of open parcelas (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) already due
-- (before today) of constituted debts of entidade :entidade, cadastro (:tipoCadastro, :cadastroGeral) and
-- one of the guias de recolhimento :guiasRecolhimento.
SELECT COUNT(*)
  FROM tribdebito deb
  JOIN tribdebitoparcela par
    ON par.entidade = deb.entidade
   AND par.exercicio = deb.exercicio
   AND par.tipocadastro = deb.tipocadastro
   AND par.cadastrogeral = deb.cadastrogeral
   AND par.guiarecolhimento = deb.guiarecolhimento
   AND par.subdivida = deb.subdivida
  JOIN tribsituacaoparcela sp
    ON sp.situacaoparcela = par.situacaodebito
 WHERE deb.entidade = :entidade
   AND deb.tipocadastro = :tipoCadastro
   AND deb.cadastrogeral = :cadastroGeral
   AND deb.guiarecolhimento IN (:guiasRecolhimento)
   AND deb.constituido = 'S'
   AND sp.tiposituacaoparcela IN (1, 22, 23, 24)
   AND par.datavencimento < CURRENT_DATE
