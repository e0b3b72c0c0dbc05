-- Espelho do cadastro imobiliário (dataset AreaVerde): áreas verdes do imóvel, com o tipo.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro            AS tipocadastro,
       cg.cadastrogeral           AS cadastrogeral,
       av.sequencia               AS sequencia,
       av.tipoareaverde           AS tipoareaverde,
       ta.descricao               AS descricaotipoareaverde,
       av.area                    AS area,
       av.valor                   AS valor,
       av.consideraparacalculo    AS consideraparacalculo
  FROM tribcadastrogeral cg
  JOIN tribimobiliarioareaverde av
    ON av.tribcadastroimobiliario_idkey = cg.idkey
  LEFT JOIN tribtipoareaverde ta
    ON ta.tipoareaverde = av.tipoareaverde
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY av.sequencia
