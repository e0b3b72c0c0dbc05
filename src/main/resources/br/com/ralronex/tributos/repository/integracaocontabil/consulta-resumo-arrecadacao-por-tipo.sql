-- Collection summary by movement type (pagamentos, estornos de pagamento, reabilitacoes de estorno,
-- creditos and estornos de credito): one row per type with the summed principal, juros, multa,
-- correcao, desconto and total. The :FILTRO text is replaced by the caller with a WHERE clause on
-- x (x.dataMovimentacao, x.contaBancaria, x.tipoCadastro, x.cadastroGeral, x.exercicioDebito,
-- x.divida, x.subDivida); the caller may append an ORDER BY on the output columns.
select t.tipo                                        as tipo,
       coalesce(s.valorprincipal, 0)                 as valorprincipal,
       coalesce(s.valorjuros, 0)                     as valorjuros,
       coalesce(s.valormulta, 0)                     as valormulta,
       coalesce(s.valorcorrecao, 0)                  as valorcorrecao,
       coalesce(s.valordesconto, 0)                  as valordesconto,
       coalesce(s.valortotal, 0)                     as valortotal
  from (values (0, 'Pagamentos'), (1, 'Estorno Pagamentos'), (2, 'Reabilitação Estorno Pagamentos'),
              (3, 'Créditos'), (4, 'Estorno Créditos')) t(ordem, tipo)
  left join (select x.tipo,
                    sum(x.valorprincipal) as valorprincipal,
                    sum(x.valorjuros)     as valorjuros,
                    sum(x.valormulta)     as valormulta,
                    sum(x.valorcorrecao)  as valorcorrecao,
                    sum(x.valordesconto)  as valordesconto,
                    sum(x.valorprincipal + x.valorjuros + x.valormulta + x.valorcorrecao - x.valordesconto) as valortotal
               from (
select 'Pagamentos' as tipo, y.* from (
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
) y
union all
select 'Estorno Pagamentos' as tipo, y.* from (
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
) y
union all
select 'Reabilitação Estorno Pagamentos' as tipo, y.* from (
select pag.entidade                              as entidade,
       pag.exerciciopagamento                    as exerciciopagamento,
       pag.pagamento                             as pagamento,
       coalesce(pd.valorprincipal, 0)            as valorprincipal,
       coalesce(pd.valorjuros, 0)                as valorjuros,
       coalesce(pd.valormulta, 0)                as valormulta,
       coalesce(pd.valorcorrecao, 0)             as valorcorrecao,
       coalesce(pd.valordesconto, 0)             as valordesconto,
       estorno.datareabilitacao                                    as datamovimentacao,
       pag.contabancaria                                   as contabancaria,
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
 where coalesce(estorno.reabilitado, false) = true
   and estorno.datareabilitacao is not null
) y
union all
select 'Créditos' as tipo, y.* from (
select cc.entidade                               as entidade,
       cc.exercicio                              as exerciciocredito,
       cc.creditocontribuinte                    as credito,
       coalesce(item.valorprincipal, 0)          as valorprincipal,
       coalesce(item.valorjuros, 0)              as valorjuros,
       coalesce(item.valormulta, 0)              as valormulta,
       coalesce(item.valorcorrecao, 0)           as valorcorrecao,
       coalesce(item.valordesconto, 0)           as valordesconto,
       cc.data                                    as datamovimentacao,
       cc.contabancaria                                   as contabancaria,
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
) y
union all
select 'Estorno Créditos' as tipo, y.* from (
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
) y
                    ) x
             :FILTRO
              group by x.tipo) s
    on s.tipo = t.tipo
