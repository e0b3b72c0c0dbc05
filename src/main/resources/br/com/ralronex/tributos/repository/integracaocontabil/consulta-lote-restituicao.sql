-- Amounts refunded (restituicao / devolucao de credito) on :dataParam (exercicio :exercicio) for
-- the accounting integration: one row per refunded debit parcel revenue of the refunds made
-- (situacao D), with the debit, the person of the cadastro, the tributo (receita) and its
-- classification and type, the discount reason and its TCE operation, the bank account of the
-- refund and the refunded amounts.
select debito.iddebito                               as iddebito,
       dpr.iddebitoparcelareceita                    as iddebitoparcelareceita,
       cg.pessoa                                     as pessoa,
       pessoa.idunico                                as idunicopessoa,
       receita.id                                    as idtributo,
       receita.classificacao                         as classificacaotributo,
       coalesce(pd.situacaolegal, 0)                 as situacaolegal,
       motivo.motivodesconto                         as idmotivodeducao,
       motivo.idtipooperacaotce                      as idtipooperacaodeducao,
       dev.contabancaria                             as idcontacontabil,
       coalesce(ddeb.valorprincipal, 0)              as valorprincipal,
       coalesce(ddeb.valorjuros, 0)                  as valorjuros,
       coalesce(ddeb.valormulta, 0)                  as valormulta,
       coalesce(ddeb.valorcorrecao, 0)               as valorcorrecao,
       coalesce(ddeb.valordescontoprincipal, 0)      as valordescontoprincipal,
       coalesce(ddeb.valordescontojuros, 0)          as valordescontojuros,
       coalesce(ddeb.valordescontomulta, 0)          as valordescontomulta,
       coalesce(ddeb.valordescontocorrecao, 0)       as valordescontocorrecao,
       0                                             as valordescontojurosfinan,
       receita.tiporeceita                           as tipotributo,
       dev.data                                      as datapagamento
  from tribdevolucaocredito dev
  join tribdevolucaocreditodebito ddeb
    on ddeb.iddevolucaocredito = dev.iddevolucaocredito
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = ddeb.iddebitoparcelareceita
  left join tribpagamentodebito pd
    on pd.idpagamentobloqueto = ddeb.idpagamentobloqueto
   and pd.iddebitoparcelareceita = ddeb.iddebitoparcelareceita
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
  left join tribmotivodesconto motivo
    on motivo.motivodesconto = dev.motivodesconto
 where dev.data = :dataParam
   and dev.exercicio = :exercicio
   and dev.situacao = 'D'
 order by debito.iddebito, dpr.iddebitoparcelareceita
