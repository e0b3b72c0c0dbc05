-- Débitos de origem dos parcelamentos ids (tribParcelamentoDebitoOrigem) com os valores que entraram no
-- parcelamento (soma do espelho tribParcelamentoReceitaEspelho: principal, juros, multa, correção, desconto e
-- juros de financiamento).
SELECT td.iddebito                              AS idDebito,
       td.entidade                              AS entidade,
       td.exercicio                             AS exercicio,
       td.tipocadastro                          AS tipoCadastro,
       td.cadastrogeral                         AS cadastroGeral,
       td.guiarecolhimento                      AS guiaRecolhimento,
       td.subdivida                             AS subDivida,
       td.datalancamento                        AS dataLancamento,
       COALESCE(SUM(e.valor), 0)                AS valor,
       COALESCE(SUM(e.valorjuros), 0)           AS valorJuros,
       COALESCE(SUM(e.valormulta), 0)           AS valorMulta,
       COALESCE(SUM(e.valorcorrecao), 0)        AS valorCorrecao,
       COALESCE(SUM(e.valordesconto), 0)        AS valorDesconto,
       COALESCE(SUM(e.valorjurosfinan), 0)      AS valorJurosFinanciamento
  FROM (SELECT DISTINCT o.idparcelamento, o.iddebito
          FROM tribparcelamentodebitoorigem o
         WHERE o.idparcelamento IN (:ids)) o
  JOIN tribdebito td
    ON td.iddebito = o.iddebito
  LEFT JOIN tribparcelamentoreceitaespelho e
    ON e.idparcelamento = o.idparcelamento
   AND e.iddebito = o.iddebito
 GROUP BY td.iddebito, td.entidade, td.exercicio, td.tipocadastro, td.cadastrogeral, td.guiarecolhimento,
          td.subdivida, td.datalancamento
 ORDER BY td.exercicio, td.guiarecolhimento, td.subdivida, td.iddebito
