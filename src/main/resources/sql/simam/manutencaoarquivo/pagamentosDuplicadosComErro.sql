-- Detalhe de um registro de Arrecadação por Tipo de Crédito do tipo Pagamento Duplicado do SIM-AM
-- (tceArrecadacaoTipoCredito, id = :idRegistro): os pagamentos de boleto em duplicidade que o
-- compõem (tceArrTipoCreditoPagamento), com a dívida e o tributo pagos e o crédito do contribuinte
-- que o pagamento duplicado gerou (tribPagamentoCredito de origem PAGAMENTO_DUPLICADO, quando houver).
SELECT tpb.pagamento                AS pagamento,
       tpb.exerciciopagamento       AS exercicioPagamento,
       tdpr.tipocadastro            AS tipoCadastro,
       tdpr.cadastrogeral           AS cadastroGeral,
       tdpr.exercicio               AS exercicioDivida,
       td.divida                    AS divida,
       tdpr.subdivida               AS subDivida,
       tdpr.parcela                 AS parcela,
       tdpr.receita                 AS tributo,
       tap.valor                    AS valor,
       tpc.id                       AS idPagamentoCredito
  FROM tcearrtipocreditopagamento tap
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tap.iddebitoparcelareceita
  LEFT JOIN tribdebito td
    ON td.entidade = tdpr.entidade
   AND td.exercicio = tdpr.exercicio
   AND td.tipocadastro = tdpr.tipocadastro
   AND td.cadastrogeral = tdpr.cadastrogeral
   AND td.guiarecolhimento = tdpr.guiarecolhimento
   AND td.subdivida = tdpr.subdivida
  LEFT JOIN tribpagamentobloqueto tpb
    ON tpb.idpagamentobloqueto = tap.idpagamentobloqueto
  LEFT JOIN tribpagamentocredito tpc
    ON tpc.entidadepagamento = tpb.entidade
   AND tpc.exerciciopagamento = tpb.exerciciopagamento
   AND tpc.pagamento = tpb.pagamento
   AND tpc.origem = 'PAGAMENTO_DUPLICADO'
 WHERE tap.idtcearrtipocredito = :idRegistro
 ORDER BY tpb.exerciciopagamento, tpb.pagamento, tdpr.iddebitoparcelareceita, tpc.id
