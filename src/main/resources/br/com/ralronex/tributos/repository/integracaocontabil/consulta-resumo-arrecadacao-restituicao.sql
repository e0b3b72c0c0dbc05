-- Refunds (restituicao / devolucao de credito, situacao D = devolvido) for the collection summary:
-- one row per refunded debit parcel revenue, keyed by the refund, with the refunded amounts, the
-- refund date as movement date, the bank account and the debit keys.
-- The caller wraps it as a derived table x, appends its WHERE on x (x.dataMovimentacao, x.contaBancaria,
-- x.tipoCadastro, x.cadastroGeral, x.exercicioDebito, x.divida, x.subDivida) and sums the amounts.
select dev.entidade                              as entidade,
       dev.exercicio                             as exerciciocredito,
       dev.devolucaocredito                      as credito,
       coalesce(ddeb.valorprincipal, 0)          as valorprincipal,
       coalesce(ddeb.valorjuros, 0)              as valorjuros,
       coalesce(ddeb.valormulta, 0)              as valormulta,
       coalesce(ddeb.valorcorrecao, 0)           as valorcorrecao,
       coalesce(ddeb.valordesconto, 0)           as valordesconto,
       dev.data                                    as datamovimentacao,
       dev.contabancaria                         as contabancaria,
       dpr.tipocadastro                          as tipocadastro,
       dpr.cadastrogeral                         as cadastrogeral,
       dpr.exercicio                             as exerciciodebito,
       dpr.guiarecolhimento                      as divida,
       dpr.subdivida                             as subdivida
  from tribdevolucaocredito dev
  join tribdevolucaocreditodebito ddeb
    on ddeb.iddevolucaocredito = dev.iddevolucaocredito
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = ddeb.iddebitoparcelareceita
 where dev.situacao = 'D'
