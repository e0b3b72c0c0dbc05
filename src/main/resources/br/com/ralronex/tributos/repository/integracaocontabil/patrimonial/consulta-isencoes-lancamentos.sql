-- Patrimonial integration, exemptions on launches: the exemption amounts (tribdebitoreceitaisencao)
-- of the debits launched on the movement dates (same launch date rule as the inscriptions in the
-- exercise), one row per exempted debit revenue, type CANCELAMENTO, with the deduction type of the
-- exemption.
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select tdri.entidade                                     as entidade,
       x.datamovimentacao                                    as datamovimentacao,
       'CANCELAMENTO'                                  as tipomovimento,
       cast(null as varchar)                     as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       0                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       isencao.tipodeducao                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       cast(null as bigint)                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribdebitoreceitaisencao tdri
  join tribdebito td
    on td.entidade = tdri.entidade
   and td.exercicio = tdri.exercicio
   and td.tipocadastro = tdri.tipocadastro
   and td.cadastrogeral = tdri.cadastrogeral
   and td.guiarecolhimento = tdri.guiarecolhimento
   and td.subdivida = tdri.subdivida
  join tribdebitoparcela tdp
    on tdp.entidade = td.entidade
   and tdp.exercicio = td.exercicio
   and tdp.tipocadastro = td.tipocadastro
   and tdp.cadastrogeral = td.cadastrogeral
   and tdp.guiarecolhimento = td.guiarecolhimento
   and tdp.subdivida = td.subdivida
   and tdp.parcela = (select min(p.parcela)
                        from tribdebitoparcela p
                       where p.entidade = td.entidade
                         and p.exercicio = td.exercicio
                         and p.tipocadastro = td.tipocadastro
                         and p.cadastrogeral = td.cadastrogeral
                         and p.guiarecolhimento = td.guiarecolhimento
                         and p.subdivida = td.subdivida)
  join tribreceita receita
    on receita.entidade = tdri.entidade
   and receita.exercicio = tdri.exercicio
   and receita.receita = tdri.receita
  left join tribisencao isencao
    on isencao.isencao = tdri.isencao
 cross join lateral (select case when td.datacontabilizacao >= tdp.datalancamento then td.datacontabilizacao
            when td.datainclusao >= tdp.datalancamento then td.datainclusao
            else tdp.datalancamento end as datamovimentacao) x
 cross join lateral (values (receita.classificacao, coalesce(tdri.valorisencao, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where x.datamovimentacao in (:datasMovimento)
   and c.valor > 0
 order by td.iddebito, receita.receita
