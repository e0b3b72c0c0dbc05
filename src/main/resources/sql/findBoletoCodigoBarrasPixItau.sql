-- Boletos não pagos de convênio do Itaú (banco 341) que têm registro sem erro no arquivo CNAB 750
-- (tribcnab750arquivodetalhe, pelo txid da remessa), para o envio do código de barras ao QR Code
-- Pix do banco. Mesmo caminho de findBloquetoNaoPagoAndcnab750arquivodetalhe (BoletoRepository),
-- para todos os boletos.
select distinct tb.idkey          as id,
       tb.entidade                as entidade,
       tb.txidpix                 as txid,
       tb.codigobarras            as codigoBarras,
       conv.banco                 as idBanco
  from tribcnab750arquivodetalhe ad
  join tribarquivoremessadetalhe ard
    on ard.identificadortxid = ad.identificadortxid
  join tribbloquetocalc tbc
    on tbc.bloqueto = ard.bloquetocalc
   and tbc.exerciciobloqueto = ard.exerciciobloquetocalc
   and tbc.entidade = ard.entidade
  join tribbloqueto tb
    on tb.bloqueto = tbc.bloqueto
   and tb.exerciciobloqueto = tbc.exerciciobloqueto
   and tb.entidade = tbc.entidade
  join tribmodelobloqueto mb
    on mb.modelobloqueto = tb.modelobloqueto
  join tribconvenio conv
    on conv.convenio = mb.convenio
   and conv.entidade = mb.entidade
 where tb.pago = 'N'
   and ad.codigoerro is null
   and tb.txidpix is not null
   and conv.banco = 341
 order by tb.idkey
