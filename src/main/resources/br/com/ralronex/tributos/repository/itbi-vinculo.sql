-- Vínculos de proprietário (tribVinculo) para a integração do ITBI: código, descrição, tipo de vínculo e se está ativo.
SELECT v.vinculo              AS "codigo",
       v.descricao            AS "descricao",
       v.tipovinculo          AS "tipoVinculo",
       v.ativo                AS "ativo"
  FROM tribvinculo v
 ORDER BY v.vinculo
