-- Devedores solidários (proprietários com vínculo do tipo 5, tribVinculo.tipovinculo) dos cadastros, com a pessoa,
-- o cadastro, a situação atual, o endereço e a inscrição imobiliária. O chamador acrescenta ao fim condições
-- " and ..." sobre a = cadastro geral, b = pessoa.
SELECT b.nome                           AS nome,
       b.pessoa                         AS pessoa,
       b.tipopessoa                     AS tipoPessoa,
       b.cnpj_cpf                       AS cpfCnpj,
       v.descricao                      AS vinculoDescricao,
       CASE WHEN prop.principal = 'S' THEN 1 ELSE 0 END              AS principal,
       CASE WHEN prop.coresponsavelprincipal = 'S' THEN 1 ELSE 0 END AS coResponsavelPrincipal,
       a.idkey                          AS idCadastro,
       a.tipocadastro                   AS tipoCadastro,
       a.cadastrogeral                  AS cadastroGeral,
       COALESCE((SELECT MAX(si.descricao)
                   FROM tribimobiliariosituacao isit
                   JOIN tribsituacaoimobiliario si
                     ON si.situacaoimobiliario = isit.situacaoimobiliario
                  WHERE isit.tribcadastrogeral_idkey = a.idkey
                    AND isit.atual = 'S'),
                (SELECT MAX(sm.descricao)
                   FROM tribmobiliariosituacao msit
                   JOIN tribsituacaomobiliario sm
                     ON sm.situacaomobiliario = msit.situacaomobiliario
                  WHERE msit.tribcadastrogeral_idkey = a.idkey
                    AND msit.atual = 'S')) AS situacao,
       tl.descricao                     AS tipoLogradouro,
       l.descricao                      AS logradouro,
       a.numero                         AS numero,
       bai.descricao                    AS bairro,
       cid.descricao                    AS cidade,
       cid.unidadefederacao             AS unidadeFederacao,
       tci.inscricaocadastral           AS inscricaoCadastral,
       tci.convencaocondominio          AS convencaoCondominio
  FROM tribcadastrogeral a
  JOIN tribproprietario prop
    ON prop.tribcadastrogeral_idkey = a.idkey
  JOIN pessoa b
    ON b.pessoa = prop.pessoa
  LEFT JOIN tribvinculo v
    ON v.vinculo = prop.vinculo
  LEFT JOIN logradouro l
    ON l.idkey = a.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN bairro bai
    ON bai.idkey = a.bairro_idkey
  LEFT JOIN cidade cid
    ON cid.cidade = a.cidade
  LEFT JOIN tribcadastroimobiliario tci
    ON tci.tribcadastrogeral_idkey = a.idkey
 WHERE COALESCE(a.exclusaologica, 'N') = 'N'
   AND v.tipovinculo = 5
