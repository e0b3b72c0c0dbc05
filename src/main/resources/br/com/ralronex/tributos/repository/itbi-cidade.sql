-- Cidades (cidade cid) para a integração do ITBI: código, nome, UF e código IBGE. O chamador pode acrescentar um
-- join com entidade e um WHERE (sem ORDER BY aqui).
SELECT cid.cidade            AS "codigo",
       cid.descricao         AS "descricao",
       cid.unidadefederacao  AS "uf",
       cid.codigoibge        AS "ibge"
  FROM cidade cid
