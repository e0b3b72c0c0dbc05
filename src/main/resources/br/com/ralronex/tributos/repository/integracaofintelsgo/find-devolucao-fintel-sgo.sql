-- Fintel SGO integration, refunds (devolucao de credito made, situacao D): one row per refund and
-- debit parcel (amounts summed over the refunded parcel revenues), with the refund date as write-off
-- and movement date, the bank account and the refunded amounts. Entidade :entidade is replaced by
-- the caller; the placeholder receives extra conditions on tdc (tribdevolucaocredito) and tcg.
select tdc.data                                   as DataBaixa,
       dpr.exercicio                                 as Exercicio,
       tdp.anoreferencia                             as ExercicioReferencia,
       cast(null as bigint)                          as TipoPagto,
       'DEVOLUCAO'                                      as TipoOperacao,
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
       tdc.data                               as DataMovimento,
       cast(null as bigint)                          as SituacaoBaixa,
       tdc.contabancaria                                       as ContaBancaria,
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
       concat(tdc.entidade, '-', tdc.exercicio, '-', tdc.devolucaocredito)                                       as ChavePagamentoAise,
       cast(null as varchar)                         as CodigoDas,
       cast(null as varchar)                         as CodigoGuiaIsse,
       sum(coalesce(tdcd.valordevolvido, 0))                                   as ValorPago,
       sum(coalesce(tdcd.valorprincipal, 0))          as ValorPrincipal,
       sum(coalesce(tdcd.valormulta, 0))              as ValorMulta,
       sum(coalesce(tdcd.valorjuros, 0))              as ValorJuros,
       sum(coalesce(tdcd.valorcorrecao, 0))           as ValorCorrecao
  from tribdevolucaocredito tdc
  join tribdevolucaocreditodebito tdcd
    on tdcd.iddevolucaocredito = tdc.iddevolucaocredito
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = tdcd.iddebitoparcelareceita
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
    on cb.entidade = tdc.entidade
   and cb.contabancaria = tdc.contabancaria
 where tdc.entidade = :entidade
   and tdc.situacao = 'D'
 %s
 group by tdc.data, tdc.contabancaria, tdc.entidade, tdc.exercicio, tdc.devolucaocredito, dpr.exercicio, tdp.anoreferencia, tcg.tipocadastro, tcg.cadastrogeral, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela, cb.descricao, cb.banco, cb.agencia, tdp.mesreferencia, td.programa
 order by 1, tcg.tipocadastro, tcg.cadastrogeral, dpr.exercicio, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela
