-- Rastreamento cadastral (Maringá): proprietários (tribProprietario, exceto devedores solidários: tipo de vínculo 5)
-- dos cadastros dos tipos considerados e, para os tipos que não são imobiliários, também a pessoa do próprio cadastro;
-- com vínculo, principal/co-responsável, situação atual do cadastro, endereço e inscrição imobiliária. O marcador
-- filtroRastreamento (" and ..." sobre a, b) entra nos dois ramos; naoUtilizaCorresponsavel (sobre prop) no dos proprietários.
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
   AND COALESCE(v.tipovinculo, 0) <> 5
   AND a.tipocadastro IN (:tiposCadastro)
   :filtroRastreamento
   :naoUtilizaCorresponsavelUNION
SELECT b.nome                           AS nome,
       b.pessoa                         AS pessoa,
       b.tipopessoa                     AS tipoPessoa,
       b.cnpj_cpf                       AS cpfCnpj,
       CAST(NULL AS VARCHAR(100))       AS vinculoDescricao,
       1                                AS principal,
       0                                AS coResponsavelPrincipal,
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
  JOIN pessoa b
    ON b.pessoa = a.pessoa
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
   AND a.tipocadastro IN (:tiposCadastroExcetoImobiliario)
   :filtroRastreamento
