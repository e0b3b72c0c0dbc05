-- Cadastros em que a pessoa é sócia ativa no último contrato social (tribContratoSocialPessoa p_socio), uma linha por
-- sócio e cadastro, com tipo de sócio, situação atual do mobiliário e endereço. O marcador filtroRastreamento recebe
-- " and ..." sobre p_socio (pessoa do sócio), b = pessoa do sócio e a = cadastro geral.
SELECT b.nome                           AS nome,
       b.pessoa                         AS pessoa,
       b.tipopessoa                     AS tipoPessoa,
       b.cnpj_cpf                       AS cpfCnpj,
       COALESCE(ts.descricao, 'Sócio')  AS vinculoDescricao,
       CASE WHEN COALESCE(p_socio.responsavel, FALSE) THEN 1 ELSE 0 END AS principal,
       0                                AS coResponsavelPrincipal,
       a.idkey                          AS idCadastro,
       a.tipocadastro                   AS tipoCadastro,
       a.cadastrogeral                  AS cadastroGeral,
       (SELECT MAX(sm.descricao)
          FROM tribmobiliariosituacao msit
          JOIN tribsituacaomobiliario sm
            ON sm.situacaomobiliario = msit.situacaomobiliario
         WHERE msit.tribcadastrogeral_idkey = a.idkey
           AND msit.atual = 'S')        AS situacao,
       tl.descricao                     AS tipoLogradouro,
       l.descricao                      AS logradouro,
       a.numero                         AS numero,
       bai.descricao                    AS bairro,
       cid.descricao                    AS cidade,
       cid.unidadefederacao             AS unidadeFederacao
  FROM tribcadastrogeral a
  JOIN tribcontratosocial cs
    ON cs.tribcadastromobiliario_idkey = a.idkey
  JOIN tribcontratosocialpessoa p_socio
    ON p_socio.tribcontratosocial_idkey = cs.idkey
  JOIN pessoa b
    ON b.pessoa = p_socio.pessoa
  LEFT JOIN tribtiposocio ts
    ON ts.tiposocio = p_socio.tiposocio
  LEFT JOIN logradouro l
    ON l.idkey = a.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN bairro bai
    ON bai.idkey = a.bairro_idkey
  LEFT JOIN cidade cid
    ON cid.cidade = a.cidade
 WHERE COALESCE(a.exclusaologica, 'N') = 'N'
   AND COALESCE(cs.excluido, FALSE) = FALSE
   AND cs.sequencia = (SELECT MAX(cs2.sequencia)
                         FROM tribcontratosocial cs2
                        WHERE cs2.tribcadastromobiliario_idkey = a.idkey
                          AND COALESCE(cs2.excluido, FALSE) = FALSE)
   AND COALESCE(p_socio.ativo, TRUE) = TRUE
   AND p_socio.datasaida IS NULL
   :filtroRastreamento
 ORDER BY a.tipocadastro, a.cadastrogeral, b.nome
