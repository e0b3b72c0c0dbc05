-- Relatório gerencial: valor devolvido (tribdevolucaocreditodebito) de pagamentos à vista (cota única) das
-- parcelas do lançamento anual, devoluções não canceladas com data entre :DataInicial e :DataFinal.
-- Universo: débitos (tribdebito) da entidade :Entidade e exercício :Exercicio de qualquer origem,
-- do lançamento anual (data de lançamento em janeiro do exercício).
WITH debitos AS (
SELECT td.*
  FROM tribdebito td
 WHERE td.entidade = :Entidade
   AND td.exercicio = :Exercicio
   AND td.datalancamento BETWEEN make_date(CAST(:Exercicio AS INTEGER), 1, 1)
                             AND make_date(CAST(:Exercicio AS INTEGER), 1, 31)
)
SELECT COALESCE(SUM(dcd.valordevolvido), 0) AS Valor
  FROM debitos td
  JOIN tribdebitoparcelareceita dpr
    ON dpr.entidade = td.entidade
   AND dpr.exercicio = td.exercicio
   AND dpr.tipocadastro = td.tipocadastro
   AND dpr.cadastrogeral = td.cadastrogeral
   AND dpr.guiarecolhimento = td.guiarecolhimento
   AND dpr.subdivida = td.subdivida
  JOIN tribdevolucaocreditodebito dcd
    ON dcd.iddebitoparcelareceita = dpr.iddebitoparcelareceita
  JOIN tribdevolucaocredito dc
    ON dc.iddevolucaocredito = dcd.iddevolucaocredito
   AND dc.datacancelamento IS NULL
   AND dc.data BETWEEN :DataInicial AND :DataFinal
  JOIN tribpagamentobloqueto pb
    ON pb.idpagamentobloqueto = dcd.idpagamentobloqueto
  JOIN tribbloqueto blq
    ON blq.entidade = pb.entidade
   AND blq.exerciciobloqueto = pb.exerciciobloqueto
   AND blq.bloqueto = pb.bloqueto
 WHERE blq.tipobloqueto = 'U'
