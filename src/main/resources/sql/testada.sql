-- Espelho do cadastro imobiliário (dataset Testada): testadas do imóvel, com o logradouro e a face de quadra
-- da testada do logradouro.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro             AS tipocadastro,
       cg.cadastrogeral            AS cadastrogeral,
       t.idlogradourotestada       AS idlogradourotestada,
       t.principal                 AS principal,
       t.tamanhotestada            AS tamanhotestada,
       t.tamanhoadicional          AS tamanhoadicional,
       t.numero                    AS numero,
       t.utilizaparacalculo        AS utilizaparacalculo,
       t.guiasrebaixadas           AS guiasrebaixadas,
       t.tamanhoguiarebaixada      AS tamanhoguiarebaixada,
       tl.descricao                AS tipologradouro,
       l.logradouro                AS codigologradouro,
       l.descricao                 AS logradouro,
       lt.distrito                 AS distrito,
       lt.setor                    AS setor,
       lt.quadra                   AS quadra,
       lt.facequadra               AS facequadra,
       lt.lado                     AS lado,
       e.descricao                 AS eixo,
       z.descricao                 AS zoneamento
  FROM tribcadastrogeral cg
  JOIN tribimobiliariotestada t
    ON t.tribcadastrogeral_idkey = cg.idkey
  LEFT JOIN triblogradourotestada lt
    ON lt.idlogradourotestada = t.idlogradourotestada
  LEFT JOIN logradouro l
    ON l.idkey = lt.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN tribeixo e
    ON e.ideixo = t.ideixo
  LEFT JOIN tribzoneamento z
    ON z.idzoneamento = t.idzoneamento
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY t.principal DESC, t.idkey
