-- Fintel SGO integration, reversed contribuinte credits: one row per reversed credit and debit
-- parcel (amounts summed over the credit items), with the reversal date as write-off date, the bank
-- account of the reversal (else of the credit) and the amounts. Entidade :entidade is replaced by
-- the caller; the placeholder receives extra conditions on tccon (tribcreditocontribuinte) and tcg.
select tccon.dataestorno                                   as DataBaixa,
       dpr.exercicio                                 as Exercicio,
       tdp.anoreferencia                             as ExercicioReferencia,
       cast(null as bigint)                          as TipoPagto,
       'ESTORNOCREDITOCONTRIBUINTE'                                      as TipoOperacao,
       tcg.tipocadastro                              as TipoCadastro,
       tcg.cadastrogeral                             as CadastroGeral,
       dpr.guiarecolhimento                          as GuiaRecolhimento,
       dpr.subdivida                                 as SubDivida,
       dpr.parcela                                   as ParcelaOriginal,
       dpr.parcela                                   as Parcela,
       tccon.exerciciolote                               as ExercicioLote,
       tccon.lote                                        as Lote,
       tccon.sequenciaarquivo                               as SequenciaLote,
       tccon.datapagamento                               as DataPagamento,
       lote.datamovimento                               as DataMovimento,
       cast(null as bigint)                          as SituacaoBaixa,
       coalesce(tccon.contabancariaestorno, tccon.contabancaria)                                       as ContaBancaria,
       cb.descricao                                  as ContaBancariaDescr,
       cb.banco                                      as Banco,
       cb.agencia                                    as Agencia,
       cast(null as varchar)                                  as Ocorrencia,
       blq.tipobloqueto                                as TipoBloqueto,
       blq.nossonumero                                 as NossoNumero,
       blq.codigobarras                                as CodigoBarras,
       cast(null as varchar)                         as TipoDebito,
       cast(null as bigint)                          as AutoInfracaoFiscal,
       cast(null as bigint)                          as ExercicioAutoInfracao,
       cast(null as varchar)                         as TipoDocumento,
       cast(tdp.mesreferencia as varchar)            as MesReferencia,
       td.programa                                   as SistemaGeracao,
       concat(tccon.entidade, '-', tccon.exercicio, '-', tccon.creditocontribuinte)                                       as ChavePagamentoAise,
       cast(null as varchar)                         as CodigoDas,
       cast(null as varchar)                         as CodigoGuiaIsse,
       sum(coalesce(tcci.valorlancado, 0))                                   as ValorPago,
       sum(coalesce(tcci.valorprincipal, 0))          as ValorPrincipal,
       sum(coalesce(tcci.valormulta, 0))              as ValorMulta,
       sum(coalesce(tcci.valorjuros, 0))              as ValorJuros,
       sum(coalesce(tcci.valorcorrecao, 0))           as ValorCorrecao
  from tribcreditocontribuinte tccon
  join tribcreditocontribuinteitem tcci
    on tcci.entidade = tccon.entidade
   and tcci.exercicio = tccon.exercicio
   and tcci.creditocontribuinte = tccon.creditocontribuinte
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = tcci.iddebitoparcelareceita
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
  left join tribpagamentolote lote
    on lote.entidade = tccon.entidade
   and lote.exercicio = tccon.exerciciolote
   and lote.lote = tccon.lote
  left join tribbloqueto blq
    on blq.entidade = tccon.entidade
   and blq.exerciciobloqueto = tccon.exerciciobloqueto
   and blq.bloqueto = tccon.bloqueto
  left join contabancaria cb
    on cb.entidade = tccon.entidade
   and cb.contabancaria = coalesce(tccon.contabancariaestorno, tccon.contabancaria)
 where tccon.entidade = :entidade
   and tccon.dataestorno is not null
 %s
 group by tccon.dataestorno, tccon.contabancariaestorno, tccon.contabancaria, tccon.exerciciolote, tccon.lote, tccon.sequenciaarquivo, tccon.datapagamento, lote.datamovimento, blq.tipobloqueto, blq.nossonumero, blq.codigobarras, tccon.entidade, tccon.exercicio, tccon.creditocontribuinte, dpr.exercicio, tdp.anoreferencia, tcg.tipocadastro, tcg.cadastrogeral, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela, cb.descricao, cb.banco, cb.agencia, tdp.mesreferencia, td.programa
 order by 1, tcg.tipocadastro, tcg.cadastrogeral, dpr.exercicio, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela
