-- Parcelas de débito de origem do crédito de pagamento creditoId (tribPagamentoCreditoReceita -> receitas de parcela e
-- o pagamento de cada uma em tribPagamentoDebito), uma linha por parcela com os valores somados do pagamento.
SELECT td.iddebito                                   AS idDebito,
       tdpr.tipocadastro                             AS tipoCadastro,
       tdpr.cadastrogeral                            AS cadastroGeral,
       tdpr.exercicio                                AS exercicioDebito,
       tdpr.guiarecolhimento                         AS divida,
       tdpr.subdivida                                AS subDivida,
       tdpr.parcela                                  AS parcela,
       COALESCE(SUM(tpd.valorprincipal), 0)          AS valorPrincipal,
       COALESCE(SUM(tpd.valorcorrecao), 0)           AS valorCorrecao,
       COALESCE(SUM(tpd.valorjuros), 0)              AS valorJuros,
       COALESCE(SUM(tpd.valormulta), 0)              AS valorMulta,
       COALESCE(SUM(tpd.valordesconto), 0)           AS valorDesconto,
       COALESCE(SUM(tpd.valorcalculado), 0)          AS valorCalculado,
       COALESCE(SUM(tpd.valorpago), 0)               AS valorPago,
       COALESCE(SUM(tpd.valordevolvido), 0)          AS valorDevolvido,
       COALESCE(SUM(tpd.valoracerto), 0)             AS valorAcerto,
       COALESCE(SUM(tpd.valorpgtonegociado), 0)      AS valorPgtoNegociado
  FROM tribpagamentocreditoreceita pcr
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = pcr.iddebitoparcelareceita
  JOIN tribdebito td
    ON td.entidade = tdpr.entidade
   AND td.exercicio = tdpr.exercicio
   AND td.tipocadastro = tdpr.tipocadastro
   AND td.cadastrogeral = tdpr.cadastrogeral
   AND td.guiarecolhimento = tdpr.guiarecolhimento
   AND td.subdivida = tdpr.subdivida
  LEFT JOIN tribpagamentodebito tpd
    ON tpd.idpagamentobloqueto = pcr.idpagamentobloqueto
   AND tpd.iddebitoparcelareceita = pcr.iddebitoparcelareceita
 WHERE pcr.pagamentocredito = :creditoId
 GROUP BY td.iddebito, tdpr.tipocadastro, tdpr.cadastrogeral, tdpr.exercicio, tdpr.guiarecolhimento,
          tdpr.subdivida, tdpr.parcela
 ORDER BY tdpr.exercicio, tdpr.guiarecolhimento, tdpr.subdivida, tdpr.parcela
