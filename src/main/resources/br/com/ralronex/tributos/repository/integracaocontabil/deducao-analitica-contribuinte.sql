-- Analytical deductions per contribuinte (deducao analitica de contribuinte): one row per deducted
-- debit parcel revenue, from three sources: debit cancellations (tribcancelamentodebito, items not
-- reversed, dated by the cancellation), exemptions on launched debits (tribdebitoreceitaisencao,
-- dated by the accounting/inclusion/launch date) and discounts granted in the accounting
-- integration lots (loteitemintegracaocontabil with deduction, dated by the lot). Each row has the
-- deduction type, the contribuinte document (1 = CPF, 2 = CNPJ), the credit type (tributo SFINGE
-- code), the revenue origin (1 = not in divida ativa, 2 = divida ativa), the cadastro, the legal
-- act, the base month/year and the deducted value.
-- Placeholders, in order: the extra conditions (each starting with AND) of the cancellation part,
-- of the exemption part and of the discount part.
select d.iddebitoparcelareceita                         as iddebitoparcelareceita,
       d.idtipodeducao                                  as idtipodeducao,
       case when pessoa.tipopessoa = 'J' then 2 else 1 end as tpdoccontribuinte,
       pessoa.cnpj_cpf                                  as nrdoccontribuinte,
       cast(nullif(trim(receita.sfingetipocredito), '') as bigint) as idtipocredito,
       case when coalesce(d.situacaolegal, 0) in (1, 2) then 2 else 1 end as idtipoorigemreceita,
       d.dtdeducao                                      as dtdeducao,
       d.cadastrogeral                                  as cdcadastro,
       d.idato                                          as cdcontroleleiato,
       extract(month from d.dtdeducao)                  as nrmesbase,
       extract(year from d.dtdeducao)                   as nranobase,
       d.vldeducao                                      as vldeducao
  from (select tdpr.iddebitoparcelareceita   as iddebitoparcelareceita,
               tcd.tipodeducao               as idtipodeducao,
               tcd.situacaolegal             as situacaolegal,
               tcd.datacancelamento          as dtdeducao,
               td.tipocadastro               as tipocadastro,
               td.cadastrogeral              as cadastrogeral,
               tcd.idato                     as idato,
               tcdi.valor                    as vldeducao,
               tdpr.entidade                 as entidade,
               tdpr.exercicio                as exercicio,
               tdpr.receita                  as receita
          from tribcancelamentodebito tcd
          join tribcancelamentodebitoitem tcdi
            on tcdi.entidade = tcd.entidade
           and tcdi.exercicio = tcd.exercicio
           and tcdi.idcancelamento = tcd.idcancelamento
          join tribdebitoparcelareceita tdpr
            on tdpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
          join tribdebito td
            on td.entidade = tdpr.entidade
           and td.exercicio = tdpr.exercicio
           and td.tipocadastro = tdpr.tipocadastro
           and td.cadastrogeral = tdpr.cadastrogeral
           and td.guiarecolhimento = tdpr.guiarecolhimento
           and td.subdivida = tdpr.subdivida
         where coalesce(tcdi.estornado, 'N') = 'N'
           and coalesce(tcdi.valor, 0) <> 0
           %s
        union all
        select (select min(dpr.iddebitoparcelareceita)
                  from tribdebitoparcelareceita dpr
                 where dpr.entidade = tdp.entidade
                   and dpr.exercicio = tdp.exercicio
                   and dpr.tipocadastro = tdp.tipocadastro
                   and dpr.cadastrogeral = tdp.cadastrogeral
                   and dpr.guiarecolhimento = tdp.guiarecolhimento
                   and dpr.subdivida = tdp.subdivida
                   and dpr.parcela = tdp.parcela
                   and dpr.receita = tdri.receita) as iddebitoparcelareceita,
               isencao.tipodeducao           as idtipodeducao,
               0                             as situacaolegal,
               case when td.datacontabilizacao >= tdp.datalancamento then td.datacontabilizacao
                    when td.datainclusao >= tdp.datalancamento then td.datainclusao
                    else tdp.datalancamento end as dtdeducao,
               td.tipocadastro               as tipocadastro,
               td.cadastrogeral              as cadastrogeral,
               isencao.idato                 as idato,
               tdri.valorisencao             as vldeducao,
               tdri.entidade                 as entidade,
               tdri.exercicio                as exercicio,
               tdri.receita                  as receita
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
          left join tribisencao isencao
            on isencao.isencao = tdri.isencao
         where coalesce(tdri.valorisencao, 0) <> 0
           %s
        union all
        select lii.iddebitoparcelareceita    as iddebitoparcelareceita,
               motivo.tipodeducao            as idtipodeducao,
               lii.situacaolegal             as situacaolegal,
               lic.datalote                  as dtdeducao,
               td.tipocadastro               as tipocadastro,
               td.cadastrogeral              as cadastrogeral,
               motivo.idato                  as idato,
               lii.valordeducao              as vldeducao,
               td.entidade                   as entidade,
               td.exercicio                  as exercicio,
               tr.receita                    as receita
          from loteintegracaocontabil lic
          join loteitemintegracaocontabil lii
            on lii.idlote = lic.id
          join tribdebito td
            on td.iddebito = lii.iddebito
          join tribreceita tr
            on tr.id = lii.idtributo
          left join tribmotivodesconto motivo
            on motivo.motivodesconto = lii.idmotivodeducao
         where coalesce(lii.valordeducao, 0) > 0
           %s) d
  join tribreceita receita
    on receita.entidade = d.entidade
   and receita.exercicio = d.exercicio
   and receita.receita = d.receita
  left join tribcadastrogeral cg
    on cg.tipocadastro = d.tipocadastro
   and cg.cadastrogeral = d.cadastrogeral
  left join pessoa pessoa
    on pessoa.pessoa = cg.pessoa
 order by d.dtdeducao, d.cadastrogeral, d.iddebitoparcelareceita
