-- Receitas de todas as parcelas do débito (parâmetros posicionais: entidade, exercício, tipo de cadastro, cadastro
-- geral, guia de recolhimento, subdívida), com valor, juros, multa, correção e desconto.
SELECT tdpr.entidade          AS entidade,
       tdpr.exercicio         AS exercicio,
       tdpr.tipocadastro      AS tipocadastro,
       tdpr.cadastrogeral     AS cadastrogeral,
       tdpr.guiarecolhimento  AS guiarecolhimento,
       tdpr.subdivida         AS subdivida,
       tdpr.receita           AS receita,
       tdpr.parcela           AS parcela,
       tdpr.valor             AS valor,
       tdpr.valorjuros        AS valorjuros,
       tdpr.valormulta        AS valormulta,
       tdpr.valorcorrecao     AS valorcorrecao,
       tdpr.valordesconto     AS valordesconto
  FROM tribdebitoparcelareceita tdpr
 WHERE tdpr.entidade = ?
   AND tdpr.exercicio = ?
   AND tdpr.tipocadastro = ?
   AND tdpr.cadastrogeral = ?
   AND tdpr.guiarecolhimento = ?
   AND tdpr.subdivida = ?
 ORDER BY tdpr.parcela, tdpr.receita
