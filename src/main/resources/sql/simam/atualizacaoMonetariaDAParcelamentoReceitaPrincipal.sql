-- Parcelamentos com atualização monetária de crédito em dívida ativa do SIM-AM: para a entidade
-- :entidade, as receitas de origem dos parcelamentos não estornados feitos no período :dataInicial a
-- :dataFinal, trocados pelo código por valores literais, as datas entre aspas, que têm atualização
-- na tabela temporária tribAtualizacaoParcelamento, preenchida antes pelo processamento, para
-- parcelas em dívida ativa, situação legal diferente de 0, com a classificação da receita no
-- exercício da parcela. Uma linha por parcelamento e receita de origem.
SELECT DISTINCT
       tap.receita          AS receita,
       tr.classificacao     AS classificacao,
       tap.idparcelamento   AS idParcelamento
  FROM tribatualizacaoparcelamento tap
  JOIN tribparcelamento tp
    ON tp.idparcelamento = tap.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
  LEFT JOIN tribreceita tr
    ON tr.receita = tap.receita
   AND tr.exercicio = tdpr.exercicio
 WHERE tp.entidade = :entidade
   AND tp.dataparcelamento BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(tp.estornado, 'N') <> 'S'
   AND COALESCE(tap.situacaolegal, 0) <> 0
   AND COALESCE(tap.valor, 0) <> 0
 ORDER BY tap.idparcelamento, tap.receita
