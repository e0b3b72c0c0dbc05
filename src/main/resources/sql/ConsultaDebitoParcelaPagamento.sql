-- Pagamentos de uma parcela de um débito (entidade, exercício, tipo de cadastro, cadastro geral,
-- dívida = guia de recolhimento, subdívida, parcela): um registro por pagamento/boleto, com o lote,
-- as datas e os valores somados sobre as receitas da parcela.
SELECT pag.pagamento                                   AS pagamento,
       pag.exerciciopagamento                          AS exercicioPagamento,
       pag.lote                                        AS lote,
       pag.exerciciolote                               AS exercicioLote,
       blq.idkey                                       AS idBoleto,
       pb.bloqueto                                     AS boleto,
       pb.exerciciobloqueto                            AS exercicioBoleto,
       pag.sequenciaarquivo                            AS sequenciaArquivo,
       pag.lotepref                                    AS lotePref,
       pag.sequenciapref                               AS sequenciaPref,
       pag.datapagamento                               AS dataPagamento,
       pag.datalancamento                              AS dataLancamento,
       lote.datamovimento                              AS dataMovimento,
       SUM(dpr.valor)                                  AS valorParcela,
       SUM(COALESCE(pd.valorpago, 0))                  AS valorPago,
       SUM(COALESCE(pd.valorcalculado, 0))             AS valorCalculado,
       SUM(COALESCE(pd.valordevolvido, 0))             AS valorDevolvido,
       CASE WHEN BOOL_OR(COALESCE(pd.estorno, FALSE)) THEN 'S' ELSE 'N' END AS estornado
  FROM tribdebitoparcelareceita dpr
  JOIN tribpagamentodebito pd
    ON pd.iddebitoparcelareceita = dpr.iddebitoparcelareceita
  JOIN tribpagamentobloqueto pb
    ON pb.idpagamentobloqueto = pd.idpagamentobloqueto
  JOIN tribpagamento pag
    ON pag.entidade = pb.entidade
   AND pag.exerciciopagamento = pb.exerciciopagamento
   AND pag.pagamento = pb.pagamento
  LEFT JOIN tribbloqueto blq
    ON blq.entidade = pb.entidade
   AND blq.exerciciobloqueto = pb.exerciciobloqueto
   AND blq.bloqueto = pb.bloqueto
  LEFT JOIN tribpagamentolote lote
    ON lote.entidade = pag.entidade
   AND lote.exercicio = pag.exerciciolote
   AND lote.lote = pag.lote
 WHERE dpr.entidade = :entidade
   AND dpr.exercicio = :exercicio
   AND dpr.tipocadastro = :tipoCadastro
   AND dpr.cadastrogeral = :cadastroGeral
   AND dpr.guiarecolhimento = :divida
   AND dpr.subdivida = :subDivida
   AND dpr.parcela = :parcela
 GROUP BY pag.pagamento, pag.exerciciopagamento, pag.lote, pag.exerciciolote, blq.idkey, pb.bloqueto,
          pb.exerciciobloqueto, pag.sequenciaarquivo, pag.lotepref, pag.sequenciapref, pag.datapagamento,
          pag.datalancamento, lote.datamovimento
 ORDER BY pag.datapagamento, pag.exerciciopagamento, pag.pagamento
