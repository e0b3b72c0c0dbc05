-- Espelho do cadastro imobiliário (dataset Geminada): registros de imóvel geminado (tribcadastroimobgeminada).
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro         AS tipocadastro,
       cg.cadastrogeral        AS cadastrogeral,
       g.sequencia             AS sequencia,
       g.documento             AS documento,
       g.numerolei             AS numerolei,
       g.exerciciolei          AS exerciciolei,
       g.dataanuencia          AS dataanuencia,
       g.deferido              AS deferido,
       g.idprocesso            AS idprocesso,
       g.exercicioprocesso     AS exercicioprocesso
  FROM tribcadastrogeral cg
  JOIN tribcadastroimobgeminada g
    ON g.tribcadastrogeral_idkey = cg.idkey
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY g.sequencia
