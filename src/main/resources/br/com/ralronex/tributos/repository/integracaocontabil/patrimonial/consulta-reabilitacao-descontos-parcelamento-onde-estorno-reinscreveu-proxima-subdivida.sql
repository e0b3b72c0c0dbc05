-- Patrimonial integration, rehabilitation of the discounts of an installment plan when its reversal
-- (tribestornoparcelamento, on the movement dates) inscribes the origin debit in a new (next) subdivida: the amounts of each origin revenue
-- (discounts on principal, juros, multa, correcao) given back to the debit that receives it, type DESCONTO_PARCELAMENTO, on the destination debit.
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select parc.entidade                                     as entidade,
       est.dataestorno                                    as datamovimentacao,
       'DESCONTO_PARCELAMENTO'                                  as tipomovimento,
       cast(null as varchar)                     as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       (select max(p.situacaolegal)
          from tribdebitoparcela p
         where p.entidade = torig.entidade
           and p.exercicio = torig.exercicio
           and p.tipocadastro = torig.tipocadastro
           and p.cadastrogeral = torig.cadastrogeral
           and p.guiarecolhimento = torig.guiarecolhimento
           and p.subdivida = torig.subdivida)                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       cast(null as bigint)                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       cast(null as bigint)                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribestornoparcelamento est
  join tribparcelamento parc
    on parc.idparcelamento = est.idparcelamento
  join tribestornoparcelamentodebito ed
    on ed.idestornoparcelamento = est.idestornoparcelamento
  join tribparcelamentoreceitaespelho e
    on e.idparcelamento = est.idparcelamento
   and e.iddebito = ed.iddebitoorigem
  join tribdebito td
    on td.iddebito = ed.iddebitodestino
  join tribdebito torig
    on torig.iddebito = e.iddebito
  join tribreceita receita
    on receita.entidade = torig.entidade
   and receita.exercicio = torig.exercicio
   and receita.receita = e.receitaorigem
 cross join lateral (values (receita.classificacao, coalesce(e.valordescontoprincipal, 0)),
                                  ('J', coalesce(e.valordescontojuros, 0)),
                                  ('M', coalesce(e.valordescontomulta, 0)),
                                  ('C', coalesce(e.valordescontocorrecao, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where est.dataestorno in (:datasMovimento)
   and ed.iddebitodestino is not null and ed.iddebitodestino <> ed.iddebitoorigem
   and c.valor > 0
 order by est.idestornoparcelamento, td.iddebito, receita.receita
