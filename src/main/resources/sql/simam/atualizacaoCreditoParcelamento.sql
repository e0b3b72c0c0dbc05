-- Atualização monetária de crédito não inscrito de um parcelamento do SIM-AM: para o parcelamento
-- :idparcelamento da entidade :entidade e a receita principal :receitaPrincipal, a soma dos juros
-- (tipo 1, classificação J), da multa (tipo 2, M) e da correção (tipo 3, C) das parcelas de origem
-- não inscritas em dívida ativa, na data do parcelamento, com a receita de destino de cada valor
-- pelo espelho de receitas da dívida de origem, ou a própria receita quando não há espelho. O
-- exercício :exercicio vem do código e não filtra.
SELECT 1                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tdpr.receita                     AS receitaPrincipal,
       COALESCE(tgre.jurosdestino, tdpr.receita) AS receita,
       'J'                              AS classificacao,
       tp.idparcelamento                AS idParcelamento,
       SUM(tdpr.valorjuros)                  AS vlAtualizacao
  FROM tribparcelamento tp
  JOIN tribparcelamentoparcrecorigem tppro
    ON tppro.idparcelamento = tp.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tp.idparcelamento = :idparcelamento
   AND tp.entidade = :entidade
   AND tdpr.receita = :receitaPrincipal
   AND COALESCE(tdp.situacaolegal, 0) = 0
   AND COALESCE(tdpr.valorjuros, 0) <> 0
 GROUP BY tp.dataparcelamento, tdpr.receita, COALESCE(tgre.jurosdestino, tdpr.receita), tp.idparcelamento
UNION ALL
SELECT 2                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tdpr.receita                     AS receitaPrincipal,
       COALESCE(tgre.multadestino, tdpr.receita) AS receita,
       'M'                              AS classificacao,
       tp.idparcelamento                AS idParcelamento,
       SUM(tdpr.valormulta)                  AS vlAtualizacao
  FROM tribparcelamento tp
  JOIN tribparcelamentoparcrecorigem tppro
    ON tppro.idparcelamento = tp.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tp.idparcelamento = :idparcelamento
   AND tp.entidade = :entidade
   AND tdpr.receita = :receitaPrincipal
   AND COALESCE(tdp.situacaolegal, 0) = 0
   AND COALESCE(tdpr.valormulta, 0) <> 0
 GROUP BY tp.dataparcelamento, tdpr.receita, COALESCE(tgre.multadestino, tdpr.receita), tp.idparcelamento
UNION ALL
SELECT 3                                AS idTipoAtualizacaoCredito,
       tp.dataparcelamento              AS dtAtualizacao,
       tdpr.receita                     AS receitaPrincipal,
       COALESCE(tgre.correcaodestino, tdpr.receita) AS receita,
       'C'                              AS classificacao,
       tp.idparcelamento                AS idParcelamento,
       SUM(tdpr.valorcorrecao)                  AS vlAtualizacao
  FROM tribparcelamento tp
  JOIN tribparcelamentoparcrecorigem tppro
    ON tppro.idparcelamento = tp.idparcelamento
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  LEFT JOIN tribguiareceitaespelho tgre
    ON tgre.entidade = tdpr.entidade
   AND tgre.exercicio = tdpr.exercicio
   AND tgre.guiarecolhimento = tdpr.guiarecolhimento
   AND tgre.receita = tdpr.receita
 WHERE tp.idparcelamento = :idparcelamento
   AND tp.entidade = :entidade
   AND tdpr.receita = :receitaPrincipal
   AND COALESCE(tdp.situacaolegal, 0) = 0
   AND COALESCE(tdpr.valorcorrecao, 0) <> 0
 GROUP BY tp.dataparcelamento, tdpr.receita, COALESCE(tgre.correcaodestino, tdpr.receita), tp.idparcelamento
 ORDER BY idTipoAtualizacaoCredito, receita
