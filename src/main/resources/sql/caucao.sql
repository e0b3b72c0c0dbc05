-- Espelho do cadastro imobiliário (dataset Caucao): cauções do imóvel (tribimobiliariocaucao) e os dados da
-- caução.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro       AS tipocadastro,
       cg.cadastrogeral      AS cadastrogeral,
       c.caucao              AS caucao,
       c.datainclusao        AS datainclusao,
       c.motivo              AS motivo,
       c.numeroalvara        AS numeroalvara,
       c.doacao              AS doacao,
       ic.liberado           AS liberado,
       ic.dataliberacao      AS dataliberacao,
       ic.usuario            AS usuario
  FROM tribcadastrogeral cg
  JOIN tribimobiliariocaucao ic
    ON ic.tipocadastro = cg.tipocadastro
   AND ic.cadastrogeral = cg.cadastrogeral
  JOIN tribcaucao c
    ON c.idkey = ic.tribcaucao_idkey
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY c.caucao
