-- Espelho do cadastro (dataset ObservacaoImobiliario): observações do cadastro (tribobservacao).
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT o.tipocadastro           AS tipocadastro,
       o.cadastrogeral          AS cadastrogeral,
       o.sequencia              AS sequencia,
       o.data                   AS data,
       o.descricao              AS descricao,
       o.restritiva             AS restritiva,
       o.numeroprocesso         AS numeroprocesso,
       o.exercicioprocesso      AS exercicioprocesso,
       o.usuario                AS usuario
  FROM tribobservacao o
 WHERE o.tipocadastro = :tipoCadastro
   AND o.cadastrogeral = :cadastroGeral
 ORDER BY o.sequencia
