-- Fintel SGO integration, debits: one row per debit parcel of entidade :entidade, with the launch
-- and due dates, the value (sum of the parcel revenues), the divida ativa and judicial flags from
-- the legal situation, the parcel situation, the generating program and the installment flags.
-- The placeholder receives extra conditions on tdp (tribdebitoparcela) and tcg (tribcadastrogeral).
select tdp.tipocadastro                                     as TipoCadastro,
       tdp.cadastrogeral                                    as CadastroGeral,
       tdp.exercicio                                        as Exercicio,
       tdp.guiarecolhimento                                 as GuiaRecolhimento,
       tdp.subdivida                                        as Subdivida,
       tdp.parcela                                          as Parcela,
       tdp.datalancamento                                   as DataLancamento,
       tdp.datavencimento                                   as DataVencimento,
       (select sum(coalesce(dpr.valor, 0))
          from tribdebitoparcelareceita dpr
         where dpr.entidade = tdp.entidade
           and dpr.exercicio = tdp.exercicio
           and dpr.tipocadastro = tdp.tipocadastro
           and dpr.cadastrogeral = tdp.cadastrogeral
           and dpr.guiarecolhimento = tdp.guiarecolhimento
           and dpr.subdivida = tdp.subdivida
           and dpr.parcela = tdp.parcela)                   as Valor,
       case when tdp.situacaolegal = 1 then 'S' else 'N' end as Ativa,
       case when tdp.situacaolegal = 2 then 'S' else 'N' end as Juizo,
       cast(tdp.situacaodebito as varchar)                  as situacaoDebito,
       cast(null as numeric)                                as Aliquota,
       td.programa                                          as SistemaGeracao,
       td.parcelado                                         as Parcelado,
       td.reparcelado                                       as Reparcelado,
       tdp.mesreferencia                                    as MesReferencia
  from tribdebitoparcela tdp
  join tribdebito td
    on td.entidade = tdp.entidade
   and td.exercicio = tdp.exercicio
   and td.tipocadastro = tdp.tipocadastro
   and td.cadastrogeral = tdp.cadastrogeral
   and td.guiarecolhimento = tdp.guiarecolhimento
   and td.subdivida = tdp.subdivida
  join tribcadastrogeral tcg
    on tcg.tipocadastro = tdp.tipocadastro
   and tcg.cadastrogeral = tdp.cadastrogeral
 where tdp.entidade = :entidade
 %s
 order by tdp.tipocadastro, tdp.cadastrogeral, tdp.exercicio, tdp.guiarecolhimento, tdp.subdivida, tdp.parcela
