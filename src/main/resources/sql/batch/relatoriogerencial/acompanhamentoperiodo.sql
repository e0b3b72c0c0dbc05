-- Relatório gerencial, acompanhamento do período: arrecadação por dia de movimento (data de movimento do
-- lote, ou a data do pagamento sem lote) entre as datas do job, para a entidade do job, separada pela
-- classificação do tipo de receita (tribtiporeceita.classificacaotipotributo: 1 IPTU, 2 ITBI, 3 ISS,
-- 4 contribuição de melhoria, 5 e 10 taxas, 6 outras tributáveis, 7 COSIP, 8 impugnações/imposições,
-- 9 não tributáveis), em exercício (Ex: parcela fora da dívida ativa), dívida ativa (Da: parcela com data
-- de inscrição em dívida ativa) e total; e o valor pago dos pagamentos do Simples Nacional.
-- Valores: valor pago dos pagamentos não estornados. Entidade e datas entram como texto.
WITH movimento AS (
SELECT COALESCE(lote.datamovimento, pag.datapagamento) AS datamovimento,
       pag.entidade, pag.exerciciopagamento, pag.pagamento,
       COALESCE(pag.simplesnacional, FALSE) AS simplesnacional,
       pag.valorpago
  FROM tribpagamento pag
  LEFT JOIN tribpagamentolote lote
    ON lote.entidade = pag.entidade
   AND lote.exercicio = pag.exerciciolote
   AND lote.lote = pag.lote
 WHERE pag.entidade = :entidade
   AND COALESCE(lote.datamovimento, pag.datapagamento) BETWEEN DATE ':dataInicial' AND DATE ':dataFinal'
),
arrecadacao AS (
SELECT m.datamovimento,
       tr.classificacaotipotributo                AS classificacao,
       (dp.datadividaativa IS NOT NULL)           AS dividaativa,
       FALSE                                      AS simplesnacional,
       COALESCE(pd.valorpago, 0)                  AS valor
  FROM movimento m
  JOIN tribpagamentobloqueto pb
    ON pb.entidade = m.entidade
   AND pb.exerciciopagamento = m.exerciciopagamento
   AND pb.pagamento = m.pagamento
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = pb.idpagamentobloqueto
   AND COALESCE(pd.estorno, FALSE) = FALSE
  JOIN tribdebitoparcelareceita dpr
    ON dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  LEFT JOIN tribdebitoparcela dp
    ON dp.entidade = dpr.entidade
   AND dp.exercicio = dpr.exercicio
   AND dp.tipocadastro = dpr.tipocadastro
   AND dp.cadastrogeral = dpr.cadastrogeral
   AND dp.guiarecolhimento = dpr.guiarecolhimento
   AND dp.subdivida = dpr.subdivida
   AND dp.parcela = dpr.parcela
  LEFT JOIN tribreceita rec
    ON rec.entidade = dpr.entidade
   AND rec.exercicio = dpr.exercicio
   AND rec.receita = dpr.receita
  LEFT JOIN tribtiporeceita tr
    ON tr.tiporeceita = rec.tiporeceita
 WHERE m.simplesnacional = FALSE
UNION ALL
SELECT m.datamovimento, NULL, FALSE, TRUE, COALESCE(m.valorpago, 0)
  FROM movimento m
 WHERE m.simplesnacional = TRUE
)
SELECT a.datamovimento AS dataMovimentacao,
       SUM(CASE WHEN a.classificacao IN (1) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS iptuEx,
       SUM(CASE WHEN a.classificacao IN (3) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS issEx,
       SUM(CASE WHEN a.classificacao IN (2) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS itbiEx,
       SUM(CASE WHEN a.classificacao IN (4) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS melhoriaEx,
       SUM(CASE WHEN a.classificacao IN (5, 10) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS taxasEx,
       SUM(CASE WHEN a.classificacao IN (6) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS outrosEx,
       SUM(CASE WHEN a.classificacao IN (7) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS cosipEx,
       SUM(CASE WHEN a.classificacao IN (8) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS impugnacaoEx,
       SUM(CASE WHEN a.classificacao IN (9) AND NOT a.dividaativa THEN a.valor ELSE 0 END) AS naoTribEx,
       SUM(CASE WHEN a.classificacao IN (1) AND a.dividaativa THEN a.valor ELSE 0 END) AS iptuDa,
       SUM(CASE WHEN a.classificacao IN (3) AND a.dividaativa THEN a.valor ELSE 0 END) AS issDa,
       SUM(CASE WHEN a.classificacao IN (2) AND a.dividaativa THEN a.valor ELSE 0 END) AS itbiDa,
       SUM(CASE WHEN a.classificacao IN (4) AND a.dividaativa THEN a.valor ELSE 0 END) AS melhoriaDa,
       SUM(CASE WHEN a.classificacao IN (5, 10) AND a.dividaativa THEN a.valor ELSE 0 END) AS taxasDa,
       SUM(CASE WHEN a.classificacao IN (6) AND a.dividaativa THEN a.valor ELSE 0 END) AS outrosDa,
       SUM(CASE WHEN a.classificacao IN (7) AND a.dividaativa THEN a.valor ELSE 0 END) AS cosipDa,
       SUM(CASE WHEN a.classificacao IN (8) AND a.dividaativa THEN a.valor ELSE 0 END) AS impugnacaoDa,
       SUM(CASE WHEN a.classificacao IN (9) AND a.dividaativa THEN a.valor ELSE 0 END) AS naoTribDa,
       SUM(CASE WHEN a.classificacao IN (1) THEN a.valor ELSE 0 END) AS iptu,
       SUM(CASE WHEN a.classificacao IN (3) THEN a.valor ELSE 0 END) AS iss,
       SUM(CASE WHEN a.classificacao IN (2) THEN a.valor ELSE 0 END) AS itbi,
       SUM(CASE WHEN a.classificacao IN (4) THEN a.valor ELSE 0 END) AS melhoria,
       SUM(CASE WHEN a.classificacao IN (5, 10) THEN a.valor ELSE 0 END) AS taxas,
       SUM(CASE WHEN a.classificacao IN (6) THEN a.valor ELSE 0 END) AS outros,
       SUM(CASE WHEN a.classificacao IN (7) THEN a.valor ELSE 0 END) AS cosip,
       SUM(CASE WHEN a.classificacao IN (8) THEN a.valor ELSE 0 END) AS impugnacao,
       SUM(CASE WHEN a.classificacao IN (9) THEN a.valor ELSE 0 END) AS naoTrib,
       SUM(CASE WHEN a.simplesnacional THEN a.valor ELSE 0 END) AS simplesNacional
  FROM arrecadacao a
 GROUP BY a.datamovimento
 ORDER BY a.datamovimento
