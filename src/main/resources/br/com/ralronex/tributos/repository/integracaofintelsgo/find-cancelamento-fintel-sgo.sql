-- Fintel SGO integration, debit cancellations: one row per cancellation and debit parcel (cancelled
-- items not reversed, amounts summed over the parcel revenues), with the cancellation date as
-- write-off and movement date. Entidade :entidade is replaced by the caller; the placeholder
-- receives extra conditions on tcd (tribcancelamentodebito) and tcg.
select tcd.datacancelamento                                   as DataBaixa,
       dpr.exercicio                                 as Exercicio,
       tdp.anoreferencia                             as ExercicioReferencia,
       cast(null as bigint)                          as TipoPagto,
       'CANCELAMENTO'                                      as TipoOperacao,
       tcg.tipocadastro                              as TipoCadastro,
       tcg.cadastrogeral                             as CadastroGeral,
       dpr.guiarecolhimento                          as GuiaRecolhimento,
       dpr.subdivida                                 as SubDivida,
       dpr.parcela                                   as ParcelaOriginal,
       dpr.parcela                                   as Parcela,
       cast(null as bigint)                               as ExercicioLote,
       cast(null as bigint)                                        as Lote,
       cast(null as bigint)                               as SequenciaLote,
       cast(null as date)                               as DataPagamento,
       tcd.datacancelamento                               as DataMovimento,
       cast(null as bigint)                          as SituacaoBaixa,
       cast(null as bigint)                                       as ContaBancaria,
       cb.descricao                                  as ContaBancariaDescr,
       cb.banco                                      as Banco,
       cb.agencia                                    as Agencia,
       cast(null as varchar)                                  as Ocorrencia,
       cast(null as varchar)                                as TipoBloqueto,
       cast(null as varchar)                                 as NossoNumero,
       cast(null as varchar)                                as CodigoBarras,
       cast(null as varchar)                         as TipoDebito,
       cast(null as bigint)                          as AutoInfracaoFiscal,
       cast(null as bigint)                          as ExercicioAutoInfracao,
       cast(null as varchar)                         as TipoDocumento,
       cast(tdp.mesreferencia as varchar)            as MesReferencia,
       td.programa                                   as SistemaGeracao,
       cast(null as varchar)                                       as ChavePagamentoAise,
       cast(null as varchar)                         as CodigoDas,
       cast(null as varchar)                         as CodigoGuiaIsse,
       cast(null as numeric)                                   as ValorPago,
       sum(coalesce(tcdv.valorprincipal, 0))          as ValorPrincipal,
       sum(coalesce(tcdv.valormulta, 0))              as ValorMulta,
       sum(coalesce(tcdv.valorjuros, 0))              as ValorJuros,
       sum(coalesce(tcdv.valorcorrecao, 0))           as ValorCorrecao
  from tribcancelamentodebito tcd
  join tribcancelamentodebitoitem tcdi
    on tcdi.entidade = tcd.entidade
   and tcdi.exercicio = tcd.exercicio
   and tcdi.idcancelamento = tcd.idcancelamento
 cross join lateral (select tcdi.valor as valorprincipal, tcdi.valormulta, tcdi.valorjuros, tcdi.valorcorrecao) tcdv
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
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
  join tribcadastrogeral tcg
    on tcg.tipocadastro = dpr.tipocadastro
   and tcg.cadastrogeral = dpr.cadastrogeral
  left join contabancaria cb
    on cb.id = cast(null as bigint)
 where tcd.entidade = :entidade
   and coalesce(tcdi.estornado, 'N') = 'N'
 %s
 group by tcd.datacancelamento, tcd.exercicio, tcd.idcancelamento, dpr.exercicio, tdp.anoreferencia, tcg.tipocadastro, tcg.cadastrogeral, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela, cb.descricao, cb.banco, cb.agencia, tdp.mesreferencia, td.programa
 order by 1, tcg.tipocadastro, tcg.cadastrogeral, dpr.exercicio, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela
