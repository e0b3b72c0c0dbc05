-- Parcelas em aberto (tipo de situação 'A') de débitos constituídos que podem ter o vencimento alterado, com o débito e
-- o contrato de parcelamento (tp) que o gerou. Modelo de String.format: 1º marcador = condições " AND ..." sobre
-- debitoParcela e tp, 2º = ORDER BY pelas colunas de saída (ou vazio).
SELECT debitoParcela.exercicio           AS exercicio,
       debitoParcela.tipocadastro        AS tipoCadastro,
       debitoParcela.cadastrogeral       AS cadastroGeral,
       debitoParcela.situacaolegal       AS situacaoLegal,
       debitoParcela.guiarecolhimento    AS divida,
       debitoParcela.parcela             AS parcela,
       debitoParcela.subdivida           AS subDivida,
       debitoParcela.datavencimento      AS dataVencimento,
       td.iddebito                       AS idDebito,
       tp.numerocontrato                 AS numeroContrato,
       tp.anocontrato                    AS anoContrato
  FROM tribdebitoparcela debitoParcela
  JOIN tribdebito td
    ON td.entidade = debitoParcela.entidade
   AND td.exercicio = debitoParcela.exercicio
   AND td.tipocadastro = debitoParcela.tipocadastro
   AND td.cadastrogeral = debitoParcela.cadastrogeral
   AND td.guiarecolhimento = debitoParcela.guiarecolhimento
   AND td.subdivida = debitoParcela.subdivida
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = debitoParcela.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
  LEFT JOIN tribparcelamento tp
    ON tp.idparcelamento = td.idparcelamento
 WHERE ttsp.tipo = 'A'
   AND td.constituido = 'S'
   %s
 %s
