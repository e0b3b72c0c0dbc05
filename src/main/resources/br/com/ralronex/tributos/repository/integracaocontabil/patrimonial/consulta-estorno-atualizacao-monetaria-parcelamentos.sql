-- Patrimonial integration, reversal of monetary updates of installment plans: the update amounts
-- of the installment plan debit parcel revenues of the readjustments reversed (tribestornoreajuste)
-- on the movement dates, one row per parcel revenue, classification C, type
-- ESTORNO_ACRESCIMOS_PARCELAMENTO.
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select er.entidade                                     as entidade,
       er.data                                    as datamovimentacao,
       'ESTORNO_ACRESCIMOS_PARCELAMENTO'                                  as tipomovimento,
       cast(null as varchar)                     as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       coalesce(tdp.situacaolegal, 0)                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       cast(null as bigint)                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       dpr.iddebitoparcelareceita                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribestornoreajuste er
  join tribdebitoparcelarecreajuste item
    on item.idreajuste = er.idreajuste
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = item.iddebitoparcelareceita
  join tribdebitoparcela tdp
    on tdp.entidade = dpr.entidade
   and tdp.exercicio = dpr.exercicio
   and tdp.tipocadastro = dpr.tipocadastro
   and tdp.cadastrogeral = dpr.cadastrogeral
   and tdp.guiarecolhimento = dpr.guiarecolhimento
   and tdp.subdivida = dpr.subdivida
   and tdp.parcela = dpr.parcela
  join tribdebito td
    on td.entidade = dpr.entidade
   and td.exercicio = dpr.exercicio
   and td.tipocadastro = dpr.tipocadastro
   and td.cadastrogeral = dpr.cadastrogeral
   and td.guiarecolhimento = dpr.guiarecolhimento
   and td.subdivida = dpr.subdivida
  join tribreceita receita
    on receita.entidade = dpr.entidade
   and receita.exercicio = dpr.exercicio
   and receita.receita = dpr.receita
 cross join lateral (values ('C', coalesce(item.valoratualizacao, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where er.data in (:datasMovimento)
   and td.idparcelamento is not null
   and c.valor > 0
 order by er.id, td.iddebito, dpr.iddebitoparcelareceita
