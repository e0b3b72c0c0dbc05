-- Relatório gerencial: arrecadação de ISS do período, por tipo de cadastro e dívida (guia de recolhimento):
-- soma do valor pago (pagamentos não estornados) das receitas de parcela cujo tipo de receita é ISS
-- (tribtiporeceita.classificacaotipotributo = 3), com data de pagamento entre as datas do mês do job.
-- Entidade e datas entram como texto (as datas entre aspas, no formato aaaa-mm-dd).
SELECT dpr.entidade                                              AS entidade,
       CAST(EXTRACT(YEAR FROM DATE ':dataInicial') AS BIGINT)    AS exercicio,
       CAST(EXTRACT(MONTH FROM DATE ':dataInicial') AS BIGINT)   AS mes,
       dpr.tipocadastro                                          AS tipoCadastro,
       dpr.guiarecolhimento                                      AS guiaRecolhimento,
       SUM(COALESCE(pd.valorpago, 0))                            AS valorArrecadado
  FROM tribpagamento pag
  JOIN tribpagamentobloqueto pb
    ON pb.entidade = pag.entidade
   AND pb.exerciciopagamento = pag.exerciciopagamento
   AND pb.pagamento = pag.pagamento
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = pb.idpagamentobloqueto
   AND COALESCE(pd.estorno, FALSE) = FALSE
  JOIN tribdebitoparcelareceita dpr
    ON dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  JOIN tribreceita rec
    ON rec.entidade = dpr.entidade
   AND rec.exercicio = dpr.exercicio
   AND rec.receita = dpr.receita
  JOIN tribtiporeceita tr
    ON tr.tiporeceita = rec.tiporeceita
 WHERE pag.entidade = :entidade
   AND pag.datapagamento BETWEEN DATE ':dataInicial' AND DATE ':dataFinal'
   AND tr.classificacaotipotributo = 3
 GROUP BY dpr.entidade, dpr.tipocadastro, dpr.guiarecolhimento
 ORDER BY dpr.tipocadastro, dpr.guiarecolhimento
