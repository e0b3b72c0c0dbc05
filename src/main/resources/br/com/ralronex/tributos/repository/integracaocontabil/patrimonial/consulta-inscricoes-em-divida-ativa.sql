-- Patrimonial integration, inscriptions in divida ativa: the debit parcel revenues inscribed in
-- divida ativa on the movement dates (parcel datadividaativa), each amount (principal, juros, multa,
-- correcao) twice: as INSCRICAO in divida ativa (legal situation 1) and as
-- BAIXA_INSCRICAO_DIVIDA_ATIVA of the exercise credit (legal situation 0).
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select dpr.entidade                                     as entidade,
       tdp.datadividaativa                                    as datamovimentacao,
       'INSCRICAO'                                  as tipomovimento,
       cast(null as varchar)                     as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       1                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       cast(null as bigint)                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       dpr.iddebitoparcelareceita                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribdebitoparcela tdp
  join tribdebitoparcelareceita dpr
    on dpr.entidade = tdp.entidade
   and dpr.exercicio = tdp.exercicio
   and dpr.tipocadastro = tdp.tipocadastro
   and dpr.cadastrogeral = tdp.cadastrogeral
   and dpr.guiarecolhimento = tdp.guiarecolhimento
   and dpr.subdivida = tdp.subdivida
   and dpr.parcela = tdp.parcela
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
 cross join lateral (values (receita.classificacao, coalesce(dpr.valor, 0)),
                                  ('J', coalesce(dpr.valorjuros, 0)),
                                  ('M', coalesce(dpr.valormulta, 0)),
                                  ('C', coalesce(dpr.valorcorrecao, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where tdp.datadividaativa in (:datasMovimento)
   and c.valor > 0
union all
select dpr.entidade                                     as entidade,
       tdp.datadividaativa                                    as datamovimentacao,
       'BAIXA_INSCRICAO_DIVIDA_ATIVA'                                  as tipomovimento,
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
  from tribdebitoparcela tdp
  join tribdebitoparcelareceita dpr
    on dpr.entidade = tdp.entidade
   and dpr.exercicio = tdp.exercicio
   and dpr.tipocadastro = tdp.tipocadastro
   and dpr.cadastrogeral = tdp.cadastrogeral
   and dpr.guiarecolhimento = tdp.guiarecolhimento
   and dpr.subdivida = tdp.subdivida
   and dpr.parcela = tdp.parcela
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
 cross join lateral (values (receita.classificacao, coalesce(dpr.valor, 0)),
                                  ('J', coalesce(dpr.valorjuros, 0)),
                                  ('M', coalesce(dpr.valormulta, 0)),
                                  ('C', coalesce(dpr.valorcorrecao, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where tdp.datadividaativa in (:datasMovimento)
   and c.valor > 0
