-- Fintel SGO integration, payment reversals (estornos de pagamento): one row per reversal and
-- debit parcel (amounts summed over the reversed parcel revenues), with the reversal date as
-- write-off date, the original payment data, the bank account of the reversal (else of the payment)
-- and the amounts. Entidade :entidade is replaced by the caller; the placeholder receives extra
-- conditions on tep (tribestornopagamento) and tcg.
select tep.data                                   as DataBaixa,
       dpr.exercicio                                 as Exercicio,
       tdp.anoreferencia                             as ExercicioReferencia,
       cast(null as bigint)                          as TipoPagto,
       'ESTORNOPAGAMENTO'                                      as TipoOperacao,
       tcg.tipocadastro                              as TipoCadastro,
       tcg.cadastrogeral                             as CadastroGeral,
       dpr.guiarecolhimento                          as GuiaRecolhimento,
       dpr.subdivida                                 as SubDivida,
       dpr.parcela                                   as ParcelaOriginal,
       dpr.parcela                                   as Parcela,
       tp.exerciciolote                               as ExercicioLote,
       tp.lote                                        as Lote,
       tp.sequenciaarquivo                               as SequenciaLote,
       tp.datapagamento                               as DataPagamento,
       lote.datamovimento                               as DataMovimento,
       cast(null as bigint)                          as SituacaoBaixa,
       coalesce(tep.contabancariaestorno, tp.contabancaria)                                       as ContaBancaria,
       cb.descricao                                  as ContaBancariaDescr,
       cb.banco                                      as Banco,
       cb.agencia                                    as Agencia,
       tp.ocorrencia                                  as Ocorrencia,
       blq.tipobloqueto                                as TipoBloqueto,
       blq.nossonumero                                 as NossoNumero,
       blq.codigobarras                                as CodigoBarras,
       cast(null as varchar)                         as TipoDebito,
       cast(null as bigint)                          as AutoInfracaoFiscal,
       cast(null as bigint)                          as ExercicioAutoInfracao,
       cast(null as varchar)                         as TipoDocumento,
       cast(tdp.mesreferencia as varchar)            as MesReferencia,
       td.programa                                   as SistemaGeracao,
       concat(tp.entidade, '-', tp.exerciciopagamento, '-', tp.pagamento)                                       as ChavePagamentoAise,
       cast(null as varchar)                         as CodigoDas,
       cast(null as varchar)                         as CodigoGuiaIsse,
       sum(coalesce(pd.valorpago, 0))                                   as ValorPago,
       sum(coalesce(pd.valorprincipal, 0))          as ValorPrincipal,
       sum(coalesce(pd.valormulta, 0))              as ValorMulta,
       sum(coalesce(pd.valorjuros, 0))              as ValorJuros,
       sum(coalesce(pd.valorcorrecao, 0))           as ValorCorrecao
  from tribestornopagamento tep
  join tribestornopagamentoitem tepi
    on tepi.entidade = tep.entidade
   and tepi.exercicio = tep.exercicio
   and tepi.estorno = tep.estorno
  join tribpagamentodebito pd
    on pd.idpagamentobloqueto = tepi.idpagamentobloqueto
   and pd.iddebitoparcelareceita = tepi.iddebitoparcelareceita
  join tribpagamentobloqueto pb
    on pb.idpagamentobloqueto = pd.idpagamentobloqueto
  join tribpagamento tp
    on tp.entidade = pb.entidade
   and tp.exerciciopagamento = pb.exerciciopagamento
   and tp.pagamento = pb.pagamento
  join tribdebitoparcelareceita dpr
    on dpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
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
    on lote.entidade = tp.entidade
   and lote.exercicio = tp.exerciciolote
   and lote.lote = tp.lote
  left join tribbloqueto blq
    on blq.entidade = pb.entidade
   and blq.exerciciobloqueto = pb.exerciciobloqueto
   and blq.bloqueto = pb.bloqueto
  left join contabancaria cb
    on cb.entidade = tp.entidade
   and cb.contabancaria = coalesce(tep.contabancariaestorno, tp.contabancaria)
 where tep.entidade = :entidade
 %s
 group by tep.data, tep.estorno, tep.exercicio, tep.contabancariaestorno, tp.exerciciolote, tp.lote, tp.sequenciaarquivo, tp.datapagamento, lote.datamovimento, tp.contabancaria, tp.ocorrencia, blq.tipobloqueto, blq.nossonumero, blq.codigobarras, tp.entidade, tp.exerciciopagamento, tp.pagamento, dpr.exercicio, tdp.anoreferencia, tcg.tipocadastro, tcg.cadastrogeral, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela, cb.descricao, cb.banco, cb.agencia, tdp.mesreferencia, td.programa
 order by 1, tcg.tipocadastro, tcg.cadastrogeral, dpr.exercicio, dpr.guiarecolhimento, dpr.subdivida, dpr.parcela
