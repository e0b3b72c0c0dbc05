-- Espelho do cadastro mobiliário (dataset Servico): serviços do cadastro (tribmobiliarioservico) do
-- exercício :exercicio, com a alíquota.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro           AS tipocadastro,
       cg.cadastrogeral          AS cadastrogeral,
       s.exercicio               AS exercicio,
       s.servico                 AS servico,
       s.descricao               AS descricao,
       s.aliquota                AS aliquota,
       ms.principal              AS principal,
       ms.gerarlancamento        AS gerarlancamento
  FROM tribcadastrogeral cg
  JOIN tribmobiliarioservico ms
    ON ms.tribcadastromobiliario_idkey = cg.idkey
  JOIN tribservico s
    ON s.idkey = ms.tribservico_idkey
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
   AND s.exercicio = :exercicio
 ORDER BY ms.principal DESC, s.servico
