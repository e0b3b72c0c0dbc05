-- Espelho do cadastro imobiliário (dataset Proprietarios): proprietários do cadastro, com vínculo,
-- percentual e documento de titularidade.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro            AS tipocadastro,
       cg.cadastrogeral           AS cadastrogeral,
       pr.pessoa                  AS pessoa,
       p.nome                     AS nome,
       p.cnpj_cpf                 AS cnpj_cpf,
       pr.vinculo                 AS vinculo,
       v.descricao                AS descricaovinculo,
       pr.percentual              AS percentual,
       pr.principal               AS principal,
       pr.coresponsavelprincipal  AS coresponsavelprincipal,
       pr.dataaquisicao           AS dataaquisicao,
       dt.descricao               AS documentotitularidade
  FROM tribcadastrogeral cg
  JOIN tribproprietario pr
    ON pr.tribcadastrogeral_idkey = cg.idkey
  LEFT JOIN pessoa p
    ON p.pessoa = pr.pessoa
  LEFT JOIN tribvinculo v
    ON v.vinculo = pr.vinculo
  LEFT JOIN tribdocumentotitularidade dt
    ON dt.id = pr.documentotitularidade
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY pr.principal DESC, p.nome
