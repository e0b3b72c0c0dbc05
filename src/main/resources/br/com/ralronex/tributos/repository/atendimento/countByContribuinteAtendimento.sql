-- Number of pessoas that findByContribuinteAtendimento.sql lists for :search and :consideraContratoSocial.
SELECT COUNT(*) AS total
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
