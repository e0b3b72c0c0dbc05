-- Tributos (receitas) de uma parcela de débito (tribDebitoParcelaReceita) com valor, juros, multa, correção e desconto.
SELECT tdpr.receita                    AS tributo,
       tr.descricao                    AS tributoDescricao,
       COALESCE(tdpr.valor, 0)         AS valor,
       COALESCE(tdpr.valorjuros, 0)    AS valorJuros,
       COALESCE(tdpr.valormulta, 0)    AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0) AS valorCorrecao,
       COALESCE(tdpr.valordesconto, 0) AS valorDesconto
  FROM tribdebitoparcelareceita tdpr
  LEFT JOIN tribreceita tr
    ON tr.entidade = tdpr.entidade
   AND tr.exercicio = tdpr.exercicio
   AND tr.receita = tdpr.receita
 WHERE tdpr.entidade = :entidade
   AND tdpr.exercicio = :exercicio
   AND tdpr.tipocadastro = :tipoCadastro
   AND tdpr.cadastrogeral = :cadastroGeral
   AND tdpr.guiarecolhimento = :divida
   AND tdpr.subdivida = :subdivida
   AND tdpr.parcela = :parcela
 ORDER BY tdpr.receita
