-- Number of cadastros that findCadastros.sql lists for the same filters.
-- The format placeholder receives the screen's filters (" and (...)"), which name the tables by their own
-- names (TRIBCADASTROGERAL, TRIBCADASTROIMOBILIARIO, PESSOA, CIDADE, BAIRRO, LOGRADOURO and, for dynamic
-- logradouro fields, TRIBLOGRADOUROTESTADA of the main testada), so any literal percent sign here must be doubled.
SELECT COUNT(*) AS total
  FROM tribcadastrogeral tribcadastrogeral
  JOIN tribcadastroimobiliario tribcadastroimobiliario
    ON tribcadastroimobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  LEFT JOIN pessoa pessoa
    ON pessoa.pessoa = tribcadastrogeral.pessoa
  LEFT JOIN cidade cidade
    ON cidade.cidade = tribcadastrogeral.cidade
  LEFT JOIN bairro bairro
    ON bairro.idkey = tribcadastrogeral.bairro_idkey
  LEFT JOIN logradouro logradouro
    ON logradouro.idkey = tribcadastrogeral.logradouro_idkey
  LEFT JOIN tribimobiliariotestada testadaprincipal
    ON testadaprincipal.tribcadastrogeral_idkey = tribcadastrogeral.idkey
   AND testadaprincipal.principal = 'S'
  LEFT JOIN triblogradourotestada triblogradourotestada
    ON triblogradourotestada.idlogradourotestada = testadaprincipal.idlogradourotestada
 WHERE tribcadastrogeral.tipocadastro = 1
   AND COALESCE(tribcadastrogeral.exclusaologica, 'N') = 'N'
   %s
