-- Atualização monetária de crédito em dívida ativa de um parcelamento do SIM-AM: para o
-- parcelamento :idparcelamento e a receita principal :receitaPrincipal, a soma dos juros (tipo 1,
-- classificação J), da multa (tipo 2, M) e da correção (tipo 3, C) das parcelas de origem em dívida
-- ativa, pela tabela temporária tribAtualizacaoParcelamento, na data do parcelamento, com a receita
-- de destino de cada valor pelo espelho de receitas da dívida de origem, ou a própria receita quando
-- não há espelho.
SELECT 1                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tap.receita                      AS receitaPrincipal,
       COALESCE(tgre.jurosdestino, tap.receita) AS receita,
       'J'                              AS classificacao,
       tap.idparcelamento               AS idParcelamento,
       SUM(tap.valor)                   AS vlAtualizacao
  FROM tribatualizacaoparcelamento tap
  JOIN tribparcelamento tp
    ON tp.idparcelamento = tap.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tap.idparcelamento = :idparcelamento
   AND tap.receita = :receitaPrincipal
   AND tap.tipoatualizacao = 'J'
   AND COALESCE(tap.situacaolegal, 0) <> 0
 GROUP BY tp.dataparcelamento, tap.receita, COALESCE(tgre.jurosdestino, tap.receita), tap.idparcelamento
UNION ALL
SELECT 2                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tap.receita                      AS receitaPrincipal,
       COALESCE(tgre.multadestino, tap.receita) AS receita,
       'M'                              AS classificacao,
       tap.idparcelamento               AS idParcelamento,
       SUM(tap.valor)                   AS vlAtualizacao
  FROM tribatualizacaoparcelamento tap
  JOIN tribparcelamento tp
    ON tp.idparcelamento = tap.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tap.idparcelamento = :idparcelamento
   AND tap.receita = :receitaPrincipal
   AND tap.tipoatualizacao = 'M'
   AND COALESCE(tap.situacaolegal, 0) <> 0
 GROUP BY tp.dataparcelamento, tap.receita, COALESCE(tgre.multadestino, tap.receita), tap.idparcelamento
UNION ALL
SELECT 3                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tap.receita                      AS receitaPrincipal,
       COALESCE(tgre.correcaodestino, tap.receita) AS receita,
       'C'                              AS classificacao,
       tap.idparcelamento               AS idParcelamento,
       SUM(tap.valor)                   AS vlAtualizacao
  FROM tribatualizacaoparcelamento tap
  JOIN tribparcelamento tp
    ON tp.idparcelamento = tap.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tap.idparcelamento = :idparcelamento
   AND tap.receita = :receitaPrincipal
   AND tap.tipoatualizacao = 'C'
   AND COALESCE(tap.situacaolegal, 0) <> 0
 GROUP BY tp.dataparcelamento, tap.receita, COALESCE(tgre.correcaodestino, tap.receita), tap.idparcelamento
 ORDER BY idTipoAtualizacaoCredito, receita
