-- Espelho do cadastro mobiliário (dataset Socio): sócios do contrato social do cadastro
-- (tribcontratosocial não excluído + tribcontratosocialpessoa), com o tipo de sócio e o percentual.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro             AS tipocadastro,
       cg.cadastrogeral            AS cadastrogeral,
       sp.pessoa                   AS pessoa,
       p.nome                      AS nome,
       p.cnpj_cpf                  AS cnpj_cpf,
       sp.tiposocio                AS tiposocio,
       ts.descricao                AS descricaotiposocio,
       sp.percentualcapital        AS percentualcapital,
       sp.responsavel              AS responsavel,
       sp.dataentrada              AS dataentrada,
       sp.datasaida                AS datasaida,
       sp.ativo                    AS ativo
  FROM tribcadastrogeral cg
  JOIN tribcontratosocial cs
    ON cs.tribcadastromobiliario_idkey = cg.idkey
   AND COALESCE(cs.excluido, 'N') = 'N'
  JOIN tribcontratosocialpessoa sp
    ON sp.tribcontratosocial_idkey = cs.idkey
  LEFT JOIN pessoa p
    ON p.pessoa = sp.pessoa
  LEFT JOIN tribtiposocio ts
    ON ts.tiposocio = sp.tiposocio
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY cs.sequencia, p.nome
