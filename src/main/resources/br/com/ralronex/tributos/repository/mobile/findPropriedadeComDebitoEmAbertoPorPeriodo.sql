-- Open parcelas (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) of constituted debts of the
-- cadastros linked to the CPF/CNPJ (param) (as the cadastro's pessoa, an owner or a legal representative), one row
-- per parcela with its guia and value. The caller appends " and ( par.datavencimento = (param) or ... ) ", so the
-- text ends inside the WHERE clause.
SELECT ger.tipocadastro                 AS tipocadastro,
       ger.cadastrogeral                AS cadastrogeral,
       tit.cnpj_cpf                     AS cpfCnpj,
       tit.nome                         AS nome,
       deb.iddebito                     AS idDebito,
       guia.descricao                   AS descricao,
       par.parcela                      AS parcela,
       (SELECT COALESCE(SUM(dpr.valor), 0)
          FROM tribdebitoparcelareceita dpr
         WHERE dpr.entidade = par.entidade
           AND dpr.exercicio = par.exercicio
           AND dpr.tipocadastro = par.tipocadastro
           AND dpr.cadastrogeral = par.cadastrogeral
           AND dpr.guiarecolhimento = par.guiarecolhimento
           AND dpr.subdivida = par.subdivida
           AND dpr.parcela = par.parcela) AS valor,
       par.datavencimento               AS datavencimento
  FROM pessoa pes
  JOIN LATERAL (SELECT DISTINCT u.idcadastro
                  FROM (SELECT cg.idkey AS idcadastro
                          FROM tribcadastrogeral cg
                         WHERE cg.pessoa = pes.pessoa
                        UNION ALL
                        SELECT prop.tribcadastrogeral_idkey AS idcadastro
                          FROM tribproprietario prop
                         WHERE prop.pessoa = pes.pessoa
                        UNION ALL
                        SELECT cg.idkey AS idcadastro
                          FROM tribrepresentantelegal rl
                          JOIN tribcadastrogeral cg
                            ON cg.tipocadastro = rl.tipocadastro
                           AND cg.cadastrogeral = rl.cadastrogeral
                         WHERE rl.pessoa = pes.pessoa) u) vin
    ON TRUE
  JOIN tribcadastrogeral ger
    ON ger.idkey = vin.idcadastro
  LEFT JOIN pessoa tit
    ON tit.pessoa = ger.pessoa
  JOIN tribdebito deb
    ON deb.tipocadastro = ger.tipocadastro
   AND deb.cadastrogeral = ger.cadastrogeral
  JOIN tribdebitoparcela par
    ON par.entidade = deb.entidade
   AND par.exercicio = deb.exercicio
   AND par.tipocadastro = deb.tipocadastro
   AND par.cadastrogeral = deb.cadastrogeral
   AND par.guiarecolhimento = deb.guiarecolhimento
   AND par.subdivida = deb.subdivida
  JOIN tribsituacaoparcela sp
    ON sp.situacaoparcela = par.situacaodebito
  LEFT JOIN tribguiarecolhimento guia
    ON guia.entidade = deb.entidade
   AND guia.exercicio = deb.exercicio
   AND guia.guiarecolhimento = deb.guiarecolhimento
 WHERE pes.cnpj_cpf = ?
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
   AND deb.constituido = 'S'
   AND sp.tiposituacaoparcela IN (1, 22, 23, 24)
