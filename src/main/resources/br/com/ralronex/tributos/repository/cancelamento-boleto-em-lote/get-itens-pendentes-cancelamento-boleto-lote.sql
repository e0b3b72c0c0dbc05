-- Items of the boleto cancellation batch :idCancelamento still to be processed (situação PENDENTE or ERRO,
-- SituacaoCancelamentoBoletoItem.getSituacoesParaReprocessar), in boleto order. The reader replaces
-- :idCancelamento with the number itself.
SELECT item.idcancelamento AS idCancelamento,
       item.idboleto       AS idBoleto,
       item.situacao       AS situacao,
       item.mensagem       AS mensagem
  FROM tribcancelamentobloquetoitem item
 WHERE item.idcancelamento = :idCancelamento
   AND item.situacao IN ('PENDENTE', 'ERRO')
 ORDER BY item.idboleto
