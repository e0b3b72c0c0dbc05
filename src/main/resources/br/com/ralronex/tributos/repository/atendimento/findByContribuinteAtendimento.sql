-- Pessoas for the atendimento search: CPF/CNPJ, upper-cased name or code LIKE :search (the caller adds the
-- wildcards), that have at least one cadastro not logically excluded as its pessoa, as an owner or, when
-- :consideraContratoSocial is true, as a partner of its contrato social; with the number of such cadastros
-- and the pessoa's current contact (codigo = pessoa.sequenciacontato). Wrapped so that the ORDER BY the
-- caller appends (DTO property names) and the pagination apply to the outer select.
SELECT *
  FROM (SELECT p.pessoa                AS codigoPessoa,
               p.cnpj_cpf              AS cnpjCpf,
               p.cnpj_cpf              AS cpfCnpj,
               p.estrangeiro           AS estrangeiro,
               p.nome                  AS nome,
               p.tipopessoa            AS tipoPessoa,
               p.idunico               AS idUnico,
               pc.quantidadecadastros  AS quantidadeCadastros,
               cp.idkey                AS contatoId,
               cp.codigo               AS contatoCodigo,
               cp.telefonecelular      AS telefoneCelular,
               cp.telefoneresidencial  AS telefoneResidencial,
               cp.telefonecomercial    AS telefoneComercial
  FROM (SELECT pes.pessoa          AS pessoa,
               COUNT(DISTINCT vin.idcadastro) AS quantidadecadastros
          FROM pessoa pes
          JOIN (SELECT cg.pessoa AS pessoa, cg.idkey AS idcadastro
                  FROM tribcadastrogeral cg
                 WHERE COALESCE(cg.exclusaologica, 'N') = 'N'
                UNION ALL
                SELECT prop.pessoa, cg.idkey
                  FROM tribproprietario prop
                  JOIN tribcadastrogeral cg
                    ON cg.idkey = prop.tribcadastrogeral_idkey
                 WHERE COALESCE(cg.exclusaologica, 'N') = 'N'
                UNION ALL
                SELECT csp.pessoa, cg.idkey
                  FROM tribcontratosocialpessoa csp
                  JOIN tribcontratosocial cs
                    ON cs.idkey = csp.tribcontratosocial_idkey
                  JOIN tribcadastrogeral cg
                    ON cg.idkey = cs.tribcadastromobiliario_idkey
                 WHERE :consideraContratoSocial = TRUE
                   AND COALESCE(cs.excluido, FALSE) = FALSE
                   AND COALESCE(csp.ativo, TRUE) = TRUE
                   AND COALESCE(cg.exclusaologica, 'N') = 'N') vin
            ON vin.pessoa = pes.pessoa
         WHERE pes.cnpj_cpf LIKE :search
            OR UPPER(pes.nome) LIKE :search
            OR CAST(pes.pessoa AS VARCHAR(20)) LIKE :search
         GROUP BY pes.pessoa) pc
          JOIN pessoa p
            ON p.pessoa = pc.pessoa
          LEFT JOIN contatopessoa cp
            ON cp.pessoa = p.pessoa
           AND cp.codigo = p.sequenciacontato) atendimento
