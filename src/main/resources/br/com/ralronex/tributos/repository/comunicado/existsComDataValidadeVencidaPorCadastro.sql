-- Whether a cadastro imobiliário (not logically excluded) selected by the manual comunicado filters has
-- no comunicado still valid on :dataReferencia. The format placeholder below receives the screen's
-- filters (" AND (...)"), which name the tables as sql/batch/findCadastrosParaComunicado.sql does
-- (TRIBCADASTROGERAL, TRIBCADASTROIMOBILIARIO, PESSOA, CIDADE, BAIRRO, LOGRADOURO, TRIBLOGRADOUROTESTADA).
SELECT EXISTS (SELECT 1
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
                            FROM tribcomunicadocadastro tcc
                            JOIN tribcomunicado tc
                              ON tc.entidade = tcc.entidade
                             AND tc.exercicio = tcc.exercicio
                             AND tc.idcomunicado = tcc.idcomunicado
                           WHERE tcc.tipocadastro = tribcadastrogeral.tipocadastro
                             AND tcc.cadastrogeral = tribcadastrogeral.cadastrogeral
                             AND tc.datavalidade >= :dataReferencia)) AS existe
