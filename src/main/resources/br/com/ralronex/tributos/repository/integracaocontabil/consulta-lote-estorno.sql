-- Amounts of the payment reversals (estornos de pagamento) made on :dataParam (exercicio
-- :exercicio) for the accounting integration: one row per reversed payment item (debit parcel
-- revenue), with the debit, the person of the cadastro, the tributo (receita) and its
-- classification and type, the legal situation, the discount reason and its TCE operation, the
-- bank account of the reversal (else of the payment) and the reversed amounts.
select debito.iddebito                               as iddebito,
       dpr.iddebitoparcelareceita                    as iddebitoparcelareceita,
       cg.pessoa                                     as pessoa,
       pessoa.idunico                                as idunicopessoa,
       receita.id                                    as idtributo,
       receita.classificacao                         as classificacaotributo,
       coalesce(pd.situacaolegal, 0)                 as situacaolegal,
       motivo.motivodesconto                         as idmotivodeducao,
       motivo.idtipooperacaotce                      as idtipooperacaodeducao,
       coalesce(estorno.contabancariaestorno, pag.contabancaria) as idcontacontabil,
       coalesce(pd.valorprincipal, 0)                as valorprincipal,
       coalesce(pd.valorjuros, 0)                    as valorjuros,
       coalesce(pd.valormulta, 0)                    as valormulta,
       coalesce(pd.valorcorrecao, 0)                 as valorcorrecao,
       coalesce(pd.valordescontoprincipal, 0)        as valordescontoprincipal,
       coalesce(pd.valordescontojuros, 0)            as valordescontojuros,
       coalesce(pd.valordescontomulta, 0)            as valordescontomulta,
       coalesce(pd.valordescontocorrecao, 0)         as valordescontocorrecao,
       coalesce(pd.valordescontojurosfinan, 0)       as valordescontojurosfinan,
       receita.tiporeceita                           as tipotributo,
       pag.datapagamento                             as datapagamento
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
  join tribdebito debito
    on debito.entidade = dpr.entidade
   and debito.exercicio = dpr.exercicio
   and debito.tipocadastro = dpr.tipocadastro
   and debito.cadastrogeral = dpr.cadastrogeral
   and debito.guiarecolhimento = dpr.guiarecolhimento
   and debito.subdivida = dpr.subdivida
  join tribreceita receita
    on receita.entidade = dpr.entidade
   and receita.exercicio = dpr.exercicio
   and receita.receita = dpr.receita
  left join tribcadastrogeral cg
    on cg.tipocadastro = dpr.tipocadastro
   and cg.cadastrogeral = dpr.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
  left join tribbloqueto blq
    on blq.entidade = pb.entidade
   and blq.exerciciobloqueto = pb.exerciciobloqueto
   and blq.bloqueto = pb.bloqueto
  left join tribmotivodesconto motivo
    on motivo.motivodesconto = coalesce(estorno.motivodesconto, pb.motivodesconto, blq.motivodesconto)
 where estorno.data = :dataParam
   and estorno.exercicio = :exercicio
 order by debito.iddebito, dpr.iddebitoparcelareceita
