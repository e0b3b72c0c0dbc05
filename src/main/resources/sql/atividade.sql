-- Espelho do cadastro mobiliário (dataset Atividade): atividades do cadastro (tribmobiliarioatividade).
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro           AS tipocadastro,
       cg.cadastrogeral          AS cadastrogeral,
       ma.atividade              AS atividade,
       a.descricao               AS descricao,
       ma.atividadeprincipal     AS atividadeprincipal,
       ma.gerarlancamento        AS gerarlancamento
  FROM tribcadastrogeral cg
  JOIN tribmobiliarioatividade ma
    ON ma.tribcadastromobiliario_idkey = cg.idkey
  LEFT JOIN tribatividade a
    ON a.atividade = ma.atividade
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY ma.atividadeprincipal DESC, ma.atividade
