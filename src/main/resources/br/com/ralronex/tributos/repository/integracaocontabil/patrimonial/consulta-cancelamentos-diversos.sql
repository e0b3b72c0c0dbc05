-- Patrimonial integration, cancellations: the debit parcel revenues cancelled (cancelamento de
-- debito) on the movement dates, one row per amount (principal, juros, multa, correcao) of each
-- cancelled item, type CANCELAMENTO, with the deduction type of the cancellation and the TCE
-- operation of the item discount reason.
-- Parameters: :datasMovimento (list of movement dates) and :exercicio (year of the first date).
select tcd.entidade                                     as entidade,
       tcd.datacancelamento                                    as datamovimentacao,
       'CANCELAMENTO'                                  as tipomovimento,
       operacao.codigotce                        as tipooperacaodeducao,
       receita.receita                           as tributo,
       receita.descricao                         as descricaotributo,
       c.classificacao                           as classificacaotributo,
       coalesce(tcdi.situacaolegal, tcd.situacaolegal)                                      as situacaolegal,
       c.valor                                   as valor,
       td.iddebito                               as iddebito,
       tcd.tipodeducao                                    as tipodeducao,
       receita.tiporeceita                       as tipotributo,
       dpr.iddebitoparcelareceita                                     as iddebitoparcelareceita,
       pessoa.idunico                            as idunicopessoa
  from tribcancelamentodebito tcd
  join tribcancelamentodebitoitem tcdi
    on tcdi.entidade = tcd.entidade
   and tcdi.exercicio = tcd.exercicio
   and tcdi.idcancelamento = tcd.idcancelamento
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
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
 cross join lateral (values (receita.classificacao, coalesce(tcdi.valor, 0)),
                                  ('J', coalesce(tcdi.valorjuros, 0)),
                                  ('M', coalesce(tcdi.valormulta, 0)),
                                  ('C', coalesce(tcdi.valorcorrecao, 0))) c(classificacao, valor)
  left join tribmotivodesconto motivo
    on motivo.motivodesconto = tcdi.motivodesconto
  left join tribtipooperacaotce operacao
    on operacao.idtipooperacaotce = motivo.idtipooperacaotce
  left join tribcadastrogeral cg
    on cg.tipocadastro = td.tipocadastro
   and cg.cadastrogeral = td.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 where tcd.datacancelamento in (:datasMovimento)
   and c.valor > 0
 order by td.iddebito, dpr.iddebitoparcelareceita
