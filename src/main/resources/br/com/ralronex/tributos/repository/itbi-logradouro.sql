-- Logradouros (logradouro logr) para a integração do ITBI: identificador, código, descrição, tipo de logradouro e
-- cidade. O chamador pode acrescentar joins com cidade/entidade e um WHERE, por isso o texto termina no FROM.
SELECT logr.idkey            AS "id",
       logr.logradouro       AS "codigo",
       logr.descricao        AS "descricao",
       logr.tipologradouro   AS "tipoLogradouro",
       logr.cidade           AS "cidade"
  FROM logradouro logr
