-- Proprietários (tribProprietario) do cadastro tipoCadastro/cadastroGeral, com a pessoa e se é o responsável
-- (proprietário principal), o principal primeiro.
SELECT ps.pessoa                                         AS pessoa,
       CASE WHEN prop.principal = 'S' THEN 1 ELSE 0 END  AS responsavel,
       ps.cnpj_cpf                                       AS cnpjCpf,
       ps.nome                                           AS nome
  FROM tribcadastrogeral cg
  JOIN tribproprietario prop
    ON prop.tribcadastrogeral_idkey = cg.idkey
  JOIN pessoa ps
    ON ps.pessoa = prop.pessoa
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY CASE WHEN prop.principal = 'S' THEN 0 ELSE 1 END, prop.idkey
