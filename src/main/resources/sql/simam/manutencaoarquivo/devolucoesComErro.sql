-- Detalhe de um registro de Arrecadação por Tipo de Crédito do tipo Restituição do SIM-AM
-- (tceArrecadacaoTipoCredito, id = :idRegistro): os itens de devolução de crédito que o compõem
-- (tceArrTipoCreditoDevolucao, ligada a tribDevolucaoCreditoItem pela devolução e sequência do
-- item), com o contribuinte e o pagamento devolvido.
SELECT tad.iddevolucaocredito   AS idDevolucaoCredito,
       tdci.exercicio           AS exercicio,
       tdci.tipocadastro        AS tipoCadastro,
       tdci.cadastrogeral       AS cadastroGeral,
       tdci.pagamento           AS pagamento,
       tdci.exerciciopagamento  AS exercicioPagamento,
       tad.valor                AS valor
  FROM tcearrtipocreditodevolucao tad
  LEFT JOIN tribdevolucaocreditoitem tdci
    ON tdci.iddevolucaocredito = tad.iddevolucaocredito
   AND tdci.sequenciaitem = tad.sequenciaitem
 WHERE tad.idtcearrtipocredito = :idRegistro
 ORDER BY tad.iddevolucaocredito, tad.sequenciaitem, tad.sequenciadebito
