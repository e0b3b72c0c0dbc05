-- Reversed contribuinte credits (estorno de credito) for the collection summary: one row per
-- credit item of the reversed credits, keyed by the credit, with the amounts, the reversal date as
-- movement date, the bank account of the reversal (else of the credit) and the debit keys.
-- The caller wraps it as a derived table x, appends its WHERE on x (x.dataMovimentacao, x.contaBancaria,
-- x.tipoCadastro, x.cadastroGeral, x.exercicioDebito, x.divida, x.subDivida) and sums the amounts.
select cc.entidade                               as entidade,
       cc.exercicio                              as exerciciocredito,
       cc.creditocontribuinte                    as credito,
       coalesce(item.valorprincipal, 0)          as valorprincipal,
       coalesce(item.valorjuros, 0)              as valorjuros,
       coalesce(item.valormulta, 0)              as valormulta,
       coalesce(item.valorcorrecao, 0)           as valorcorrecao,
       coalesce(item.valordesconto, 0)           as valordesconto,
       cc.dataestorno                                    as datamovimentacao,
       coalesce(cc.contabancariaestorno, cc.contabancaria)                                   as contabancaria,
       coalesce(dpr.tipocadastro, cc.tipocadastro)   as tipocadastro,
       coalesce(dpr.cadastrogeral, cc.cadastrogeral) as cadastrogeral,
       dpr.exercicio                             as exerciciodebito,
       dpr.guiarecolhimento                      as divida,
       dpr.subdivida                             as subdivida
  from tribcreditocontribuinte cc
  join tribcreditocontribuinteitem item
    on item.entidade = cc.entidade
   and item.exercicio = cc.exercicio
   and item.creditocontribuinte = cc.creditocontribuinte
  left join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = item.iddebitoparcelareceita
 where cc.dataestorno is not null
