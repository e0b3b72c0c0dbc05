-- Parcelamentos com atualização monetária de crédito não inscrito do SIM-AM: para a entidade
-- :entidade, os parcelamentos não estornados feitos no período :dataInicial a :dataFinal, trocados
-- pelo código por valores literais, as datas entre aspas, com cada receita das parcelas de origem
-- não inscritas em dívida ativa, situação legal 0, que têm juros, multa ou correção, e a
-- classificação da receita no exercício :exercicio ou no da parcela. Uma linha por parcelamento e
-- receita de origem.
SELECT DISTINCT
       tdpr.receita                          AS receita,
       COALESCE(tre.classificacao, tro.classificacao) AS classificacao,
       tp.idparcelamento                     AS idParcelamento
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
  LEFT JOIN tribreceita tre
    ON tre.receita = tdpr.receita
   AND tre.exercicio = :exercicio
  LEFT JOIN tribreceita tro
    ON tro.receita = tdpr.receita
   AND tro.exercicio = tdpr.exercicio
 WHERE tp.entidade = :entidade
   AND tp.dataparcelamento BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(tp.estornado, 'N') <> 'S'
   AND COALESCE(tdp.situacaolegal, 0) = 0
   AND (COALESCE(tdpr.valorjuros, 0) <> 0 OR COALESCE(tdpr.valormulta, 0) <> 0 OR COALESCE(tdpr.valorcorrecao, 0) <> 0)
 ORDER BY tp.idparcelamento, tdpr.receita
