-- Amounts of the contribuinte credits reversed (estorno de credito do contribuinte) on
-- :dataEstorno (exercicio :exercicio) for the accounting integration: one row per credit item
-- (debit parcel revenue), with the debit, the person of the cadastro, the tributo (receita) and
-- its classification and type, the legal situation of the parcel, the reversal discount reason and
-- its TCE operation, the bank account of the reversal (else of the credit) and the credit amounts.
select debito.iddebito                               as iddebito,
       dpr.iddebitoparcelareceita                    as iddebitoparcelareceita,
       cg.pessoa                                     as pessoa,
       pessoa.idunico                                as idunicopessoa,
       receita.id                                    as idtributo,
       receita.classificacao                         as classificacaotributo,
       coalesce(parcela.situacaolegal, 0)            as situacaolegal,
       motivo.motivodesconto                         as idmotivodeducao,
       motivo.idtipooperacaotce                      as idtipooperacaodeducao,
       coalesce(cc.contabancariaestorno, cc.contabancaria) as idcontacontabil,
       coalesce(item.valorprincipal, 0)              as valorprincipal,
       coalesce(item.valorjuros, 0)                  as valorjuros,
       coalesce(item.valormulta, 0)                  as valormulta,
       coalesce(item.valorcorrecao, 0)               as valorcorrecao,
       coalesce(item.valordescontoprincipal, 0)      as valordescontoprincipal,
       coalesce(item.valordescontojuros, 0)          as valordescontojuros,
       coalesce(item.valordescontomulta, 0)          as valordescontomulta,
       coalesce(item.valordescontocorrecao, 0)       as valordescontocorrecao,
       0                                             as valordescontojurosfinan,
       receita.tiporeceita                           as tipotributo,
       cc.datapagamento                              as datapagamento
  from tribcreditocontribuinte cc
  join tribcreditocontribuinteitem item
    on item.entidade = cc.entidade
   and item.exercicio = cc.exercicio
   and item.creditocontribuinte = cc.creditocontribuinte
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = item.iddebitoparcelareceita
  left join tribdebitoparcela parcela
    on parcela.entidade = dpr.entidade
   and parcela.exercicio = dpr.exercicio
   and parcela.tipocadastro = dpr.tipocadastro
   and parcela.cadastrogeral = dpr.cadastrogeral
   and parcela.guiarecolhimento = dpr.guiarecolhimento
   and parcela.subdivida = dpr.subdivida
   and parcela.parcela = dpr.parcela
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
    on cg.tipocadastro = cc.tipocadastro
   and cg.cadastrogeral = cc.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
  left join tribmotivodesconto motivo
    on motivo.motivodesconto = cc.motivodescontoestorno
 where cc.dataestorno = :dataEstorno
   and extract(year from cc.dataestorno) = :exercicio
 order by debito.iddebito, dpr.iddebitoparcelareceita
