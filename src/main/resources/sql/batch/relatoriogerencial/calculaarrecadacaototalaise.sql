-- Relatório gerencial: arrecadação total (aise), a soma do valor pago (pagamentos não estornados) das
-- parcelas do lançamento anual com data de pagamento entre :DataInicial e :DataFinal.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio lançados pelo cálculo anual legado (receita com número de cálculo e sem calculocadastro),
-- do lançamento anual (data de lançamento em janeiro do exercício).
WITH debitos AS (
SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datalancamento BETWEEN make_date(CAST(:Exercicio AS INTEGER), 1, 1)
                             AND make_date(CAST(:Exercicio AS INTEGER), 1, 31)
   AND NOT EXISTS (SELECT 1 FROM calculocadastro cc WHERE cc.iddebito = td.iddebito)
   AND EXISTS (SELECT 1
                 FROM tribdebitoreceita drc
                WHERE drc.entidade = td.entidade
                  AND drc.exercicio = td.exercicio
                  AND drc.tipocadastro = td.tipocadastro
                  AND drc.cadastrogeral = td.cadastrogeral
                  AND drc.guiarecolhimento = td.guiarecolhimento
                  AND drc.subdivida = td.subdivida
                  AND drc.calculo IS NOT NULL)
)
SELECT COALESCE(SUM(pd.valorpago), 0) AS Valor
  FROM debitos td
  JOIN tribdebitoparcelareceita dpr
    ON dpr.entidade = td.entidade
   AND dpr.exercicio = td.exercicio
   AND dpr.tipocadastro = td.tipocadastro
   AND dpr.cadastrogeral = td.cadastrogeral
   AND dpr.guiarecolhimento = td.guiarecolhimento
   AND dpr.subdivida = td.subdivida
  JOIN tribpagamentodebito pd
    ON pd.iddebitoparcelareceita = dpr.iddebitoparcelareceita
   AND COALESCE(pd.estorno, FALSE) = FALSE
  JOIN tribpagamentobloqueto pb
    ON pb.idpagamentobloqueto = pd.idpagamentobloqueto
  JOIN tribpagamento pag
    ON pag.entidade = pb.entidade
   AND pag.exerciciopagamento = pb.exerciciopagamento
   AND pag.pagamento = pb.pagamento
   AND pag.datapagamento BETWEEN :DataInicial AND :DataFinal
  LEFT JOIN tribbloqueto blq
    ON blq.entidade = pb.entidade
   AND blq.exerciciobloqueto = pb.exerciciobloqueto
   AND blq.bloqueto = pb.bloqueto
