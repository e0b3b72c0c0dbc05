-- Espelho do cadastro avulso (dataset Avulso): dados do cadastro geral, contribuinte e endereço.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.idkey                          AS idcadastro,
       cg.tipocadastro                   AS tipocadastro,
       cg.cadastrogeral                  AS cadastrogeral,
       cg.pessoa                         AS pessoa,
       p.nome                            AS nome,
       p.cnpj_cpf                        AS cnpj_cpf,
       cg.identificacao                  AS identificacao,
       tl.descricao                      AS tipologradouro,
       l.logradouro                      AS codigologradouro,
       l.descricao                       AS logradouro,
       cg.numero                         AS numero,
       cg.complemento                    AS complemento,
       b.descricao                       AS bairro,
       c.descricao                       AS cidade,
       cg.cep                            AS cep,
       cg.enderecocorrespondencia        AS enderecocorrespondencia,
       cg.numerocorrespondencia          AS numerocorrespondencia,
       cg.complementocorrespondencia     AS complementocorrespondencia,
       cg.bairrocorrespondencia          AS bairrocorrespondencia,
       cg.cidadeufcorrespondencia        AS cidadeufcorrespondencia,
       cg.cepcorrespondencia             AS cepcorrespondencia,
       cg.datainclusao                   AS datainclusao,
       cg.dataalteracao                  AS dataalteracao,
       cg.exclusaologica                 AS exclusaologica
  FROM tribcadastrogeral cg
  LEFT JOIN pessoa p
    ON p.pessoa = cg.pessoa
  LEFT JOIN logradouro l
    ON l.idkey = cg.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN bairro b
    ON b.idkey = cg.bairro_idkey
  LEFT JOIN cidade c
    ON c.cidade = cg.cidade
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
