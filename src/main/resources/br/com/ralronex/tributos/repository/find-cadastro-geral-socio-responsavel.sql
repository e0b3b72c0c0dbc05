-- Sócios ativos do último contrato social (não excluído) do cadastro mobiliário tipoCadastro/cadastroGeral
-- (tribContratoSocial/tribContratoSocialPessoa), com a pessoa e se é o sócio responsável, o responsável primeiro.
SELECT ps.pessoa                                              AS pessoa,
       CASE WHEN COALESCE(csp.responsavel, FALSE) THEN 1 ELSE 0 END AS responsavel,
       ps.cnpj_cpf                                            AS cnpjCpf,
       ps.nome                                                AS nome
  FROM tribcadastrogeral cg
  JOIN tribcontratosocial cs
    ON cs.tribcadastromobiliario_idkey = cg.idkey
  JOIN tribcontratosocialpessoa csp
    ON csp.tribcontratosocial_idkey = cs.idkey
  JOIN pessoa ps
    ON ps.pessoa = csp.pessoa
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
   AND COALESCE(cs.excluido, FALSE) = FALSE
   AND cs.sequencia = (SELECT MAX(cs2.sequencia)
                         FROM tribcontratosocial cs2
                        WHERE cs2.tribcadastromobiliario_idkey = cg.idkey
                          AND COALESCE(cs2.excluido, FALSE) = FALSE)
   AND COALESCE(csp.ativo, TRUE) = TRUE
   AND csp.datasaida IS NULL
 ORDER BY CASE WHEN COALESCE(csp.responsavel, FALSE) THEN 0 ELSE 1 END, csp.idkey
