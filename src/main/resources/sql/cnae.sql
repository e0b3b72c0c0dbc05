-- Espelho do cadastro mobiliário (dataset CNAE): CNAEs do cadastro (tribmobiliariocnae), com o código e a
-- descrição do CNAE e o período.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro                 AS tipocadastro,
       cg.cadastrogeral                AS cadastrogeral,
       n.codigo                        AS codigo,
       n.descricao                     AS descricao,
       mc.cnaeprincipal                AS cnaeprincipal,
       mc.datainicio                   AS datainicio,
       mc.datafim                      AS datafim,
       mc.exerceatividadenoendereco    AS exerceatividadenoendereco,
       mc.gerarlancamento              AS gerarlancamento
  FROM tribcadastrogeral cg
  JOIN tribmobiliariocnae mc
    ON mc.tribcadastromobiliario_idkey = cg.idkey
  LEFT JOIN cnae n
    ON n.cnae = mc.cnae
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY mc.cnaeprincipal DESC, n.codigo
