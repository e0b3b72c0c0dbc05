-- Tipos de logradouro para a integração do ITBI: código, descrição, descrição abreviada e sigla.
SELECT tl.tipologradouro      AS "codigo",
       tl.descricao           AS "descricao",
       tl.descricaoabreviada  AS "descricaoAbreviada",
       tl.sigla               AS "sigla"
  FROM tipologradouro tl
 ORDER BY tl.tipologradouro
