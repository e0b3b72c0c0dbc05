-- Analytical balance per contribuinte (saldo analitico, first load): the items of entidade
-- :entidade of the latest debit consultation (consultadebito) of grouping :tipoagrupamento with
-- reference date :datareferencia, one row per debit parcel revenue balance, with the control type
-- and revenue origin (1 = credit not in divida ativa, 2 = divida ativa), the contribuinte document
-- (1 = CPF, 2 = CNPJ), the credit type (tributo SFINGE code), the launch date, the judicial
-- execution and installment flags, the cadastro, the base month/year and the balance.
select cd.id                                                        as idconsultadebito,
       case when coalesce(cdi.situacaolegal, 0) in (1, 2) then 2 else 1 end as idtipocontroledado,
       case when pessoa.tipopessoa = 'J' then 2 else 1 end          as tpdoccontribuinte,
       pessoa.cnpj_cpf                                              as nrdoccontribuinte,
       cast(nullif(trim(receita.sfingetipocredito), '') as bigint)  as idtipocredito,
       case when coalesce(cdi.situacaolegal, 0) in (1, 2) then 2 else 1 end as idtipoorigemreceita,
       coalesce(tdp.datalancamento, td.datalancamento)              as dtlancamento,
       case when cdi.situacaolegal = 2 then 'S' else 'N' end        as flexecucaojudicial,
       cdi.cadastrogeral                                            as cdcadastro,
       case when coalesce(td.parcelado, 'N') = 'S' then 'S' else 'N' end as flparcelado,
       cast(null as date)                                           as dtparcelamento,
       cast(null as date)                                           as dtvencultimaparcpaga,
       tdp.processojudicial                                         as nrprocessojudicial,
       cast(null as bigint)                                         as cdcontroleleiato,
       extract(month from cd.datareferencia)                        as nrmesbase,
       extract(year from cd.datareferencia)                         as nranobase,
       cd.datareferencia                                            as dtsaldo,
       cdi.valorliquido                                             as vlsaldo
  from consultadebito cd
  join consultadebitoitem cdi
    on cdi.idconsultadebito = cd.id
  left join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = cdi.iddebitotributo
  left join tribdebitoparcela tdp
    on tdp.entidade = dpr.entidade
   and tdp.exercicio = dpr.exercicio
   and tdp.tipocadastro = dpr.tipocadastro
   and tdp.cadastrogeral = dpr.cadastrogeral
   and tdp.guiarecolhimento = dpr.guiarecolhimento
   and tdp.subdivida = dpr.subdivida
   and tdp.parcela = dpr.parcela
  left join tribdebito td
    on td.entidade = dpr.entidade
   and td.exercicio = dpr.exercicio
   and td.tipocadastro = dpr.tipocadastro
   and td.cadastrogeral = dpr.cadastrogeral
   and td.guiarecolhimento = dpr.guiarecolhimento
   and td.subdivida = dpr.subdivida
  left join tribreceita receita
    on receita.entidade = dpr.entidade
   and receita.exercicio = dpr.exercicio
   and receita.receita = dpr.receita
  left join pessoa pessoa
    on pessoa.pessoa = cdi.pessoa
 where cdi.entidade = :entidade
   and cd.id = (select max(c.id)
                  from consultadebito c
                 where c.tipoagrupamento = :tipoagrupamento
                   and c.datareferencia = :datareferencia)
   and coalesce(cdi.valorliquido, 0) <> 0
 order by pessoa.cnpj_cpf, cdi.cadastrogeral, cdi.exercicio, cdi.divida
