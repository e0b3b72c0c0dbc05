-- Débitos (tribDebito) cujas receitas de parcela foram pagas pelo pagamento entidade/exercicioPagamento/pagamento
-- (tribPagamentoBloqueto -> tribPagamentoDebito -> tribDebitoParcelaReceita).
SELECT DISTINCT td.iddebito         AS idDebito,
       td.entidade                  AS entidade,
       td.exercicio                 AS exercicio,
       td.tipocadastro              AS tipoCadastro,
       td.cadastrogeral             AS cadastroGeral,
       td.guiarecolhimento          AS divida,
       td.subdivida                 AS subDivida,
       td.idparcelamento            AS idParcelamento
  FROM tribpagamentobloqueto tpb
  JOIN tribpagamentodebito tpd
    ON tpd.idpagamentobloqueto = tpb.idpagamentobloqueto
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
  JOIN tribdebito td
    ON td.entidade = tdpr.entidade
   AND td.exercicio = tdpr.exercicio
   AND td.tipocadastro = tdpr.tipocadastro
   AND td.cadastrogeral = tdpr.cadastrogeral
   AND td.guiarecolhimento = tdpr.guiarecolhimento
   AND td.subdivida = tdpr.subdivida
 WHERE tpb.entidade = :entidade
   AND tpb.exerciciopagamento = :exercicioPagamento
   AND tpb.pagamento = :pagamento
