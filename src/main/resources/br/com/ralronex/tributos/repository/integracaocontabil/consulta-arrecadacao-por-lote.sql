-- Collection by payment lot: the payment lots of entidade :entidade moved between :dataInicio and
-- :dataFim, with the bank account, the convenio, the Sanepar manual write-off and the summed
-- amounts of the lot: file (payments received), applied to debits, credits generated, reversed
-- and rehabilitated. Placeholders, in order: leading select columns (each followed by a comma, or
-- empty for the overall summary), extra conditions (each starting with and), group by, order by.
select %s
       coalesce(sum(valores.valorarquivo), 0)     as valorarquivo,
       coalesce(sum(valores.valorpagamento), 0)   as valorpagamento,
       coalesce(sum(valores.valorcredito), 0)     as valorcredito,
       coalesce(sum(valores.valorestornado), 0)   as valorestornado,
       coalesce(sum(valores.valorreabilitado), 0) as valorreabilitado
  from tribpagamentolote lote
  left join contabancaria contabancaria
    on contabancaria.entidade = lote.entidade
   and contabancaria.contabancaria = lote.contabancaria
  left join tribconvenio convenio
    on convenio.entidade = lote.entidade
   and convenio.convenio = lote.convenio
  left join tribbaixamanualsanepar sanepar
    on sanepar.entidade = lote.entidade
   and sanepar.exercicio = lote.exercicio
   and sanepar.lote = lote.lote
  left join lateral (
        select (select sum(pag.valorpago)
                  from tribpagamento pag
                 where pag.entidade = lote.entidade
                   and pag.exerciciolote = lote.exercicio
                   and pag.lote = lote.lote) as valorarquivo,
               (select sum(pd.valorpago)
                  from tribpagamento pag
                  join tribpagamentobloqueto pb
                    on pb.entidade = pag.entidade
                   and pb.exerciciopagamento = pag.exerciciopagamento
                   and pb.pagamento = pag.pagamento
                  join tribpagamentodebito pd
                    on pd.idpagamentobloqueto = pb.idpagamentobloqueto
                 where pag.entidade = lote.entidade
                   and pag.exerciciolote = lote.exercicio
                   and pag.lote = lote.lote) as valorpagamento,
               (select sum(cc.valorlancado)
                  from tribcreditocontribuinte cc
                 where cc.entidade = lote.entidade
                   and cc.exerciciolote = lote.exercicio
                   and cc.lote = lote.lote) as valorcredito,
               (select sum(pd.valorpago)
                  from tribpagamento pag
                  join tribpagamentobloqueto pb
                    on pb.entidade = pag.entidade
                   and pb.exerciciopagamento = pag.exerciciopagamento
                   and pb.pagamento = pag.pagamento
                  join tribpagamentodebito pd
                    on pd.idpagamentobloqueto = pb.idpagamentobloqueto
                 where pag.entidade = lote.entidade
                   and pag.exerciciolote = lote.exercicio
                   and pag.lote = lote.lote
                   and coalesce(pd.estorno, false) = true) as valorestornado,
               (select sum(pd.valorpago)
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
                 where pag.entidade = lote.entidade
                   and pag.exerciciolote = lote.exercicio
                   and pag.lote = lote.lote
                   and coalesce(estorno.reabilitado, false) = true) as valorreabilitado
       ) valores on true
 where lote.entidade = :entidade
   and lote.datamovimento between :dataInicio and :dataFim
 %s
 %s
 %s
