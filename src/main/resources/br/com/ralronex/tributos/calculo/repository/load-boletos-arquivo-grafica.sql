-- Print-shop file (arquivo para grafica): the boletos of the carnes of the items of print lot
-- :idcalculoloteimpressao, one row per item and boleto, with the payment form, the parcel number
-- (lowest parcel of the boleto debits), due date, principal and net values, bar code, nosso numero,
-- carne, bank, agency and cedente code of the convenio, digitable line fields and PIX text. The
-- placeholder receives the select of the boleto revenues (receita##valor##descricao##apelido)
-- correlated to the alias tb (tribbloqueto).
select item.id                                            as iditemloteimpressao,
       fp.tipoformapagamento                              as tipoformapagamento,
       (select min(dpr.parcela)
          from tribbloquetodebito tbd
          join tribdebitoparcelareceita dpr
            on dpr.iddebitoparcelareceita = tbd.iddebitoparcelareceita
         where tbd.entidade = tb.entidade
           and tbd.exerciciobloqueto = tb.exerciciobloqueto
           and tbd.bloqueto = tb.bloqueto)                as identificador,
       tb.datavencimento                                  as datavencimento,
       coalesce(tb.valorprincipal, 0)                     as valorprincipal,
       coalesce(tb.valorprincipal, 0) + coalesce(tb.valorjuros, 0) + coalesce(tb.valormulta, 0)
         + coalesce(tb.valorcorrecao, 0) - coalesce(tb.valordesconto, 0) as valorliquido,
       tb.codigobarras                                    as codigobarras,
       tb.nossonumero                                     as nossonumero,
       tb.dvnossonumero                                   as dvnossonumero,
       cast(cc.carne as varchar)                          as carne,
       cast(cv.banco as varchar)                          as banco,
       conta.agencia                                      as agencia,
       cv.codigocedente                                   as codigocedente,
       fp.descricao                                       as formapagamento,
       tb.campo1                                          as campo1,
       tb.campo2                                          as campo2,
       tb.campo3                                          as campo3,
       tb.campo4                                          as campo4,
       tb.campo5                                          as campo5,
       tb.textoqrcode                                     as textoqrcode,
       ( %s )                                             as tributosboleto
  from calculoloteimpressaoitem item
  join calculocadastro cc
    on cc.id = item.idcalculocadastro
  join tribcarnebloqueto cb
    on cb.entidade = cc.entidade
   and cb.exercicio = cc.exercicio
   and cb.carne = cc.carne
  join tribbloqueto tb
    on tb.entidade = cb.entidade
   and tb.exerciciobloqueto = cb.exercicio
   and tb.bloqueto = cb.bloqueto
  left join tribformapagamento fp
    on fp.formapagamento = tb.formapagamento
  left join tribmodelobloqueto mb
    on mb.modelobloqueto = tb.modelobloqueto
  left join tribconvenio cv
    on cv.entidade = tb.entidade
   and cv.convenio = mb.convenio
  left join contabancaria conta
    on conta.entidade = cv.entidade
   and conta.contabancaria = cv.contabancaria
 where item.idcalculoloteimpressao = :idcalculoloteimpressao
   and coalesce(tb.cancelado, 'N') = 'N'
 order by item.ordem, item.id, fp.ordememissao, tb.datavencimento, tb.bloqueto
