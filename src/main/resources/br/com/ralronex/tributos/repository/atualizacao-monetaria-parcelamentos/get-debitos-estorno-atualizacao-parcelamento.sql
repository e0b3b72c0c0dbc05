-- Itens da atualização monetária de parcelamentos que o estorno :idEstorno (tribestornoreajuste)
-- desfaz: cada receita de parcela atualizada (tribdebitoparcelarecreajuste), com o valor da
-- atualização e o id da receita do débito (tribdebitoreceita) a que a parcela pertence.
SELECT dpr.iddebitoparcelareceita            AS idDebitoParcelaTributo,
       COALESCE(item.valoratualizacao, 0)    AS valorAtualizacao,
       dr.iddebitoreceita                    AS idDebitoTributo
  FROM tribestornoreajuste estorno
  JOIN tribdebitoparcelarecreajuste item
    ON item.idreajuste = estorno.idreajuste
  JOIN tribdebitoparcelareceita dpr
    ON dpr.iddebitoparcelareceita = item.iddebitoparcelareceita
  JOIN tribdebitoreceita dr
    ON dr.entidade = dpr.entidade
   AND dr.exercicio = dpr.exercicio
   AND dr.tipocadastro = dpr.tipocadastro
   AND dr.cadastrogeral = dpr.cadastrogeral
   AND dr.guiarecolhimento = dpr.guiarecolhimento
   AND dr.subdivida = dpr.subdivida
   AND dr.receita = dpr.receita
 WHERE estorno.id = :idEstorno
 ORDER BY dr.iddebitoreceita, dpr.iddebitoparcelareceita
