-- Inserts into the rol :idRol the receitas of the parcelas of exercício :exercicio that can enter it, with no
-- surcharge calculated (juros, multa and correção 0) and the receita's monetary update.
-- A debt belongs to the rol when it is constituted, was included or accounted on or before the reference
-- date :dataLimiteVencimento, and has a parcela that is open (situação of a type 'A' of TipoSituacaoParcela:
-- 1, 22, 23, 24) or whose situação changed after the reference date, with situação legal in :situacaoLegal.
-- The format placeholder receives the GeraRolDTO filter (" and ..." over tribdebito and
-- tribdebitoparcelareceita), so any literal percent sign in this file must be doubled.
INSERT INTO tribroldebitoparcelareceita (idrol, iddebito, parcela, iddebitoparcelareceita, receita, valor,
                                         valorjuros, valormulta, valorcorrecao, valoratualizado)
SELECT CAST(:idRol AS BIGINT),
       tribdebito.iddebito,
       tribdebitoparcela.parcela,
       tribdebitoparcelareceita.iddebitoparcelareceita,
       tribdebitoparcelareceita.receita,
       COALESCE(tribdebitoparcelareceita.valor, 0),
       0,
       0,
       0,
       tribdebitoparcelareceita.valoratualizacao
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
  JOIN tribdebitoparcelareceita tribdebitoparcelareceita
    ON tribdebitoparcelareceita.entidade = tribdebitoparcela.entidade
   AND tribdebitoparcelareceita.exercicio = tribdebitoparcela.exercicio
   AND tribdebitoparcelareceita.tipocadastro = tribdebitoparcela.tipocadastro
   AND tribdebitoparcelareceita.cadastrogeral = tribdebitoparcela.cadastrogeral
   AND tribdebitoparcelareceita.guiarecolhimento = tribdebitoparcela.guiarecolhimento
   AND tribdebitoparcelareceita.subdivida = tribdebitoparcela.subdivida
   AND tribdebitoparcelareceita.parcela = tribdebitoparcela.parcela
 WHERE tribdebito.constituido = 'S'
   AND (tribdebito.datainclusao <= :dataLimiteVencimento
        OR tribdebito.datacontabilizacao <= :dataLimiteVencimento)
   AND (tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
        OR tribdebitoparcela.datasituacao > :dataLimiteVencimento)
   AND COALESCE(tribdebitoparcela.situacaolegal, 0) IN (:situacaoLegal)
   AND tribdebito.exercicio = :exercicio
   %s
