-- Items of the parcelamento reversal batch :idGeracao still to be processed (situação PENDENTE or ERRO,
-- SituacaoGeracaoEstornoParcelamentoItem.getSituacoesParaReprocessar), with the batch's motivo and options,
-- in item order. The reader replaces :idGeracao with the number itself.
SELECT item.id               AS idItem,
       item.idparcelamento   AS idParcelamento,
       lote.motivo           AS motivo,
       lote.retornaorigem    AS retornaOrigem,
       lote.indevido         AS indevido,
       item.situacao         AS situacao,
       item.mensagemerro     AS mensagemErro
  FROM tribgeraestornoparloteitem item
  JOIN tribgeraestornoparlote lote
    ON lote.id = item.idgeracao
 WHERE item.idgeracao = :idGeracao
   AND item.situacao IN ('PENDENTE', 'ERRO')
 ORDER BY item.id
