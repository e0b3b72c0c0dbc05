-- Inserts into the rol :idRol the debts of exercício :exercicio that can enter it, with their cadastro's
-- contribuinte (documentovalido: CPF of 11 or CNPJ of 14 digits).
-- A debt belongs to the rol when it is constituted, was included or accounted on or before the reference
-- date :dataLimiteVencimento, and has a parcela that is open (situação of a type 'A' of TipoSituacaoParcela:
-- 1, 22, 23, 24) or whose situação changed after the reference date, with situação legal in :situacaoLegal.
-- The format placeholder receives the GeraRolDTO filter (" and ..." over tribdebito and
-- tribdebitoparcelareceita), so any literal percent sign in this file must be doubled.
INSERT INTO tribroldebito (idrol, iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento,
                           subdivida, dataprimeiraparcela, datacorrecao, datacorrecaoigpm, formacorrecao,
                           reparcelado, parcelado, descontolei2004, pessoa, tipopessoa, nome, documentovalido,
                           cnpj_cpf)
SELECT CAST(:idRol AS BIGINT),
       tribdebito.iddebito,
       tribdebito.entidade,
       tribdebito.exercicio,
       tribdebito.tipocadastro,
       tribdebito.cadastrogeral,
       tribdebito.guiarecolhimento,
       tribdebito.subdivida,
       tribdebito.dataprimeiraparcela,
       MIN(tribdebitoparcela.datacorrecao),
       tribdebito.datacorrecaoigpm,
       tribdebito.formacorrecao,
       COALESCE(tribdebito.reparcelado, 'N') = 'S',
       COALESCE(tribdebito.parcelado, 'N') = 'S',
       tribdebito.descontolei2004,
       pessoa.pessoa,
       pessoa.tipopessoa,
       pessoa.nome,
       COALESCE(pessoa.cnpj_cpf ~ '^([0-9]{11}|[0-9]{14})$', FALSE),
       pessoa.cnpj_cpf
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
  LEFT JOIN tribcadastrogeral tribcadastrogeral
    ON tribcadastrogeral.tipocadastro = tribdebito.tipocadastro
   AND tribcadastrogeral.cadastrogeral = tribdebito.cadastrogeral
  LEFT JOIN pessoa pessoa
    ON pessoa.pessoa = tribcadastrogeral.pessoa
 WHERE tribdebito.constituido = 'S'
   AND (tribdebito.datainclusao <= :dataLimiteVencimento
        OR tribdebito.datacontabilizacao <= :dataLimiteVencimento)
   AND (tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
        OR tribdebitoparcela.datasituacao > :dataLimiteVencimento)
   AND COALESCE(tribdebitoparcela.situacaolegal, 0) IN (:situacaoLegal)
   AND tribdebito.exercicio = :exercicio
   %s
 GROUP BY tribdebito.iddebito, tribdebito.entidade, tribdebito.exercicio, tribdebito.tipocadastro,
          tribdebito.cadastrogeral, tribdebito.guiarecolhimento, tribdebito.subdivida,
          tribdebito.dataprimeiraparcela, tribdebito.datacorrecaoigpm, tribdebito.formacorrecao,
          tribdebito.reparcelado, tribdebito.parcelado, tribdebito.descontolei2004, pessoa.pessoa,
          pessoa.tipopessoa, pessoa.nome, pessoa.cnpj_cpf
