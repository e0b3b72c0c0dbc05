-- Quantidade de carnês (tribCarne tc) da entidade entidade para a paginação da consulta de carnês, com os mesmos
-- filtros de find-carnes.sql (String.format: 1º marcador " and ..." sobre tc e p, 2º EXISTS de débito ou vazio).
SELECT COUNT(*) AS total
  FROM tribcarne tc
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = tc.tipocadastro
   AND tcg.cadastrogeral = tc.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
 WHERE tc.entidade = :entidade
 %s
 %s
