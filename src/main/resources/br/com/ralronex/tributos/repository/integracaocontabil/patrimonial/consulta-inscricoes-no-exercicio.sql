-- Patrimonial integration, inscriptions in the exercise: the credits launched on the movement
-- dates (debit parcel revenues of debits not created by an installment plan, dated by the debit
-- accounting date, else inclusion date, else parcel launch date, whichever is not before the
-- launch), one row per parcel revenue, type INSCRICAO, legal situation 0 (no exercicio).
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select dpr.entidade                                     as entidade,
       x.datamovimentacao                                    as datamovimentacao,
       'INSCRICAO'                                  as tipomovimento,
       cast(null as varchar)                     as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       0                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       cast(null as bigint)                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       dpr.iddebitoparcelareceita                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribdebitoparcelareceita dpr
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
 cross join lateral (select case when td.datacontabilizacao >= tdp.datalancamento then td.datacontabilizacao
            when td.datainclusao >= tdp.datalancamento then td.datainclusao
            else tdp.datalancamento end as datamovimentacao) x
 cross join lateral (values (receita.classificacao, coalesce(dpr.valororiginal, dpr.valor, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where x.datamovimentacao in (:datasMovimento)
   and td.idparcelamento is null
   and c.valor > 0
 order by td.iddebito, dpr.iddebitoparcelareceita
