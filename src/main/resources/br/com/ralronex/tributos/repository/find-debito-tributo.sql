-- Tributos (receitas) do débito id (tribDebitoReceita) com valores lançados, desconto, base de cálculo e renúncia.
SELECT td.iddebito            AS id,
       tdr.iddebitoreceita    AS idDebitoTributo,
       tdr.entidade           AS entidade,
       tdr.exercicio          AS exercicio,
       tdr.tipocadastro       AS tipoCadastro,
       tdr.cadastrogeral      AS cadastroGeral,
       tdr.guiarecolhimento   AS divida,
       tdr.subdivida          AS subDivida,
       tdr.receita            AS tributo,
       tdr.ordem              AS ordem,
       COALESCE(tdr.valorreceita, 0)     AS valorTributo,
       COALESCE(tdr.valordesconto, 0)    AS valorDesconto,
       COALESCE(tdr.valorbasecalculo, 0) AS valorBaseCalculo,
       COALESCE(tdr.valorrenuncia, 0)    AS valorRenuncia,
       tr.descricao           AS descTributo
  FROM tribdebito td
  JOIN tribdebitoreceita tdr
    ON tdr.entidade = td.entidade
   AND tdr.exercicio = td.exercicio
   AND tdr.tipocadastro = td.tipocadastro
   AND tdr.cadastrogeral = td.cadastrogeral
   AND tdr.guiarecolhimento = td.guiarecolhimento
   AND tdr.subdivida = td.subdivida
  LEFT JOIN tribreceita tr
    ON tr.entidade = tdr.entidade
   AND tr.exercicio = tdr.exercicio
   AND tr.receita = tdr.receita
 WHERE td.iddebito = :id
 ORDER BY tdr.ordem, tdr.receita
