-- Payment reversals (estornos de pagamento) for the collection summary: one row per reversed
-- payment item, keyed by the payment, with the reversed amounts, the reversal date as movement
-- date, the bank account of the reversal (else of the payment) and the debit keys.
-- The caller wraps it as a derived table x, appends its WHERE on x (x.dataMovimentacao, x.contaBancaria,
-- x.tipoCadastro, x.cadastroGeral, x.exercicioDebito, x.divida, x.subDivida) and sums the amounts.
select pag.entidade                              as entidade,
       pag.exerciciopagamento                    as exerciciopagamento,
       pag.pagamento                             as pagamento,
       coalesce(pd.valorprincipal, 0)            as valorprincipal,
       coalesce(pd.valorjuros, 0)                as valorjuros,
       coalesce(pd.valormulta, 0)                as valormulta,
       coalesce(pd.valorcorrecao, 0)             as valorcorrecao,
       coalesce(pd.valordesconto, 0)             as valordesconto,
       estorno.data                                    as datamovimentacao,
       coalesce(estorno.contabancariaestorno, pag.contabancaria)                                   as contabancaria,
       dpr.tipocadastro                          as tipocadastro,
       dpr.cadastrogeral                         as cadastrogeral,
       dpr.exercicio                             as exerciciodebito,
       dpr.guiarecolhimento                      as divida,
       dpr.subdivida                             as subdivida
  from tribestornopagamento estorno
  join tribestornopagamentoitem ei
    on ei.entidade = estorno.entidade
   and ei.exercicio = estorno.exercicio
   and ei.estorno = estorno.estorno
  join tribpagamentodebito pd
    on pd.idpagamentobloqueto = ei.idpagamentobloqueto
   and pd.iddebitoparcelareceita = ei.iddebitoparcelareceita
  join tribpagamentobloqueto pb
    on pb.idpagamentobloqueto = pd.idpagamentobloqueto
  join tribpagamento pag
    on pag.entidade = pb.entidade
   and pag.exerciciopagamento = pb.exerciciopagamento
   and pag.pagamento = pb.pagamento
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
