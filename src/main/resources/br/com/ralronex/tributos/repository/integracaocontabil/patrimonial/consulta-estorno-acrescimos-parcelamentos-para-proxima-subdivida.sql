-- Patrimonial integration, reversal of installment plan surcharges when the plan reversal
-- (tribestornoparcelamento, on the movement dates) moves the origin debit to a new (next) subdivida:
-- the juros, multa, correcao and juros de financiamento of each origin revenue, type
-- ESTORNO_ACRESCIMOS_PARCELAMENTO, on the installment plan debit.
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select parc.entidade                                     as entidade,
       est.dataestorno                                    as datamovimentacao,
       'ESTORNO_ACRESCIMOS_PARCELAMENTO'                                  as tipomovimento,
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
    on td.iddebito = coalesce(e.iddebitonovo, e.iddebito)
  join tribdebito torig
    on torig.iddebito = e.iddebito
  join tribreceita receita
    on receita.entidade = torig.entidade
   and receita.exercicio = torig.exercicio
   and receita.receita = e.receitaorigem
 cross join lateral (values (receita.classificacao, 0),
                                  ('J', coalesce(e.valorjuros, 0)),
                                  ('M', coalesce(e.valormulta, 0)),
                                  ('C', coalesce(e.valorcorrecao, 0)),
                                  ('F', coalesce(e.valorjurosfinan, 0))) c(classificacao, valor)
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where est.dataestorno in (:datasMovimento)
   and ed.iddebitodestino is not null and ed.iddebitodestino <> ed.iddebitoorigem
   and c.valor > 0
 order by est.idestornoparcelamento, td.iddebito, receita.receita
