-- Payments (pagamentos) for the collection summary: one row per paid debit parcel revenue, keyed
-- by the payment, with the paid amounts, the movement date (lot movement date, else payment date),
-- the bank account and the debit keys.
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
       coalesce(lote.datamovimento, pag.datapagamento)                                    as datamovimentacao,
       pag.contabancaria                                   as contabancaria,
       dpr.tipocadastro                          as tipocadastro,
       dpr.cadastrogeral                         as cadastrogeral,
       dpr.exercicio                             as exerciciodebito,
       dpr.guiarecolhimento                      as divida,
       dpr.subdivida                             as subdivida
  from tribpagamento pag
  join tribpagamentobloqueto pb
    on pb.entidade = pag.entidade
   and pb.exerciciopagamento = pag.exerciciopagamento
   and pb.pagamento = pag.pagamento
  join tribpagamentodebito pd
    on pd.idpagamentobloqueto = pb.idpagamentobloqueto
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  left join tribpagamentolote lote
    on lote.entidade = pag.entidade
   and lote.exercicio = pag.exerciciolote
   and lote.lote = pag.lote
