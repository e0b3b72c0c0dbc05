-- Débitos gerados pelo parcelamento do parâmetro (tribDebito.idparcelamento) com a soma dos valores das suas receitas de
-- parcela e os juros de financiamento do espelho do parcelamento.
SELECT td.iddebito                                   AS idDebito,
       td.entidade                                   AS entidade,
       td.exercicio                                  AS exercicio,
       td.tipocadastro                               AS tipoCadastro,
       td.cadastrogeral                              AS cadastroGeral,
       td.guiarecolhimento                           AS guiaRecolhimento,
       td.subdivida                                  AS subDivida,
       td.datalancamento                             AS dataLancamento,
       COALESCE(SUM(tdpr.valor), 0)                  AS valor,
       COALESCE(SUM(tdpr.valorjuros), 0)             AS valorJuros,
       COALESCE(SUM(tdpr.valormulta), 0)             AS valorMulta,
       COALESCE(SUM(tdpr.valorcorrecao), 0)          AS valorCorrecao,
       COALESCE(SUM(tdpr.valordesconto), 0)          AS valorDesconto,
       COALESCE((SELECT SUM(e.valorjurosfinan)
                   FROM tribparcelamentoreceitaespelho e
                  WHERE e.idparcelamento = td.idparcelamento
                    AND e.iddebitonovo = td.iddebito), 0) AS valorJurosFinanciamento
  FROM tribdebito td
  LEFT JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = td.entidade
   AND tdpr.exercicio = td.exercicio
   AND tdpr.tipocadastro = td.tipocadastro
   AND tdpr.cadastrogeral = td.cadastrogeral
   AND tdpr.guiarecolhimento = td.guiarecolhimento
   AND tdpr.subdivida = td.subdivida
 WHERE td.idparcelamento = ?
 GROUP BY td.iddebito, td.idparcelamento, td.entidade, td.exercicio, td.tipocadastro, td.cadastrogeral,
          td.guiarecolhimento, td.subdivida, td.datalancamento
 ORDER BY td.iddebito
