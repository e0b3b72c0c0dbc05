-- Parcelas dos débitos novos gerados a partir dos débitos de origem ids (tribParcelamentoDebitoOrigem.iddebito ->
-- iddebitonovo), com vencimento, situação, se está em aberto (tipo de situação 'A') e a soma dos valores das receitas.
SELECT tdp.entidade                                AS entidade,
       tdp.tipocadastro                            AS tipoCadastro,
       tdp.cadastrogeral                           AS cadastroGeral,
       tdp.parcela                                 AS parcela,
       tdp.datavencimento                          AS dataVencimento,
       tsp.descricao                               AS situacao,
       tsp.tiposituacaoparcela                     AS tiposituacaoparcela,
       CASE WHEN ttsp.tipo = 'A' THEN 1 ELSE 0 END AS aberto,
       COALESCE(SUM(tdpr.valor), 0)                AS valor,
       COALESCE(SUM(tdpr.valorjuros), 0)           AS valorJuros,
       COALESCE(SUM(tdpr.valormulta), 0)           AS valorMulta,
       COALESCE(SUM(tdpr.valorcorrecao), 0)        AS valorCorrecao,
       COALESCE(SUM(tdpr.valordesconto), 0)        AS valorDesconto
  FROM tribdebito td
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = td.entidade
   AND tdp.exercicio = td.exercicio
   AND tdp.tipocadastro = td.tipocadastro
   AND tdp.cadastrogeral = td.cadastrogeral
   AND tdp.guiarecolhimento = td.guiarecolhimento
   AND tdp.subdivida = td.subdivida
  LEFT JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = tdp.entidade
   AND tdpr.exercicio = tdp.exercicio
   AND tdpr.tipocadastro = tdp.tipocadastro
   AND tdpr.cadastrogeral = tdp.cadastrogeral
   AND tdpr.guiarecolhimento = tdp.guiarecolhimento
   AND tdpr.subdivida = tdp.subdivida
   AND tdpr.parcela = tdp.parcela
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE td.iddebito IN (SELECT o.iddebitonovo
                         FROM tribparcelamentodebitoorigem o
                        WHERE o.iddebito IN (:ids))
 GROUP BY td.iddebito, tdp.entidade, tdp.tipocadastro, tdp.cadastrogeral, tdp.parcela, tdp.datavencimento,
          tsp.descricao, tsp.tiposituacaoparcela, ttsp.tipo
 ORDER BY tdp.parcela, tdp.datavencimento, td.iddebito
