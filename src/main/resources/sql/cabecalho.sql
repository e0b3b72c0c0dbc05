-- Cabeçalho dos relatórios: nome da entidade (:entidade), o exercício (:exercicio) e a descrição
-- da unidade da federação da entidade.
SELECT e.nome                       AS nome,
       CAST(:exercicio AS BIGINT)   AS exercicio,
       uf.descricao                 AS descuf
  FROM entidade e
  LEFT JOIN unidadefederacao uf
    ON uf.pais = 32
   AND uf.unidadefederacao = e.unidadefederacao
 WHERE e.entidade = :entidade
