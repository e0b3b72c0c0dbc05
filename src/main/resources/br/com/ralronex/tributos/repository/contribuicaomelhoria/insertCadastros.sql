-- Adds to the contribuição de melhoria edital (:entidade, :exercicio, :numeroEdital) every cadastro
-- imobiliário (not logically excluded) selected by the filters and not yet in it, with value :valor.
-- The format placeholder receives the screen's filters (" and (...)"), which name the tables by their own
-- names (TRIBCADASTROGERAL, TRIBCADASTROIMOBILIARIO, PESSOA, CIDADE, BAIRRO, LOGRADOURO and, for dynamic
-- logradouro fields, TRIBLOGRADOUROTESTADA of the main testada), so any literal percent sign here must be doubled.
INSERT INTO tribmelhoriaimobiliario (entidade, exercicio, numeroedital, tipocadastro, cadastrogeral, valor)
SELECT DISTINCT CAST(:entidade AS BIGINT), CAST(:exercicio AS BIGINT), CAST(:numeroEdital AS BIGINT),
       tribcadastrogeral.tipocadastro,
       tribcadastrogeral.cadastrogeral, CAST(:valor AS NUMERIC(19,2))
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
   AND NOT EXISTS (SELECT 1
                     FROM tribmelhoriaimobiliario mi
                    WHERE mi.entidade = :entidade
                      AND mi.exercicio = :exercicio
                      AND mi.numeroedital = :numeroEdital
                      AND mi.tipocadastro = tribcadastrogeral.tipocadastro
                      AND mi.cadastrogeral = tribcadastrogeral.cadastrogeral)
