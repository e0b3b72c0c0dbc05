-- Cancelamentos (tribCancelamentoDebito/Item) que atingiram as receitas de uma parcela de débito, com o valor
-- cancelado, o processo, se o item foi estornado e o usuário.
SELECT tcd.exercicio             AS exercicio,
       tcd.idcancelamento        AS cancelamento,
       tcd.datacancelamento      AS dataCancelamento,
       COALESCE(SUM(tcdi.valor), 0) AS valor,
       tcd.idprocesso            AS processo,
       tcd.exercicioprocesso     AS exercicioProcesso,
       MAX(tcdi.estornado)       AS estornado,
       tcd.usuario               AS usuario
  FROM tribdebitoparcelareceita tdpr
  JOIN tribcancelamentodebitoitem tcdi
    ON tcdi.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
  JOIN tribcancelamentodebito tcd
    ON tcd.entidade = tcdi.entidade
   AND tcd.exercicio = tcdi.exercicio
   AND tcd.idcancelamento = tcdi.idcancelamento
 WHERE tdpr.entidade = :Entidade
   AND tdpr.exercicio = :Exercicio
   AND tdpr.tipocadastro = :TipoCadastro
   AND tdpr.cadastrogeral = :CadastroGeral
   AND tdpr.guiarecolhimento = :GuiaRecolhimento
   AND tdpr.subdivida = :SubDivida
   AND tdpr.parcela = :Parcela
 GROUP BY tcd.exercicio, tcd.idcancelamento, tcd.datacancelamento, tcd.idprocesso, tcd.exercicioprocesso, tcd.usuario
 ORDER BY tcd.datacancelamento, tcd.exercicio, tcd.idcancelamento
