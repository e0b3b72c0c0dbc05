-- Cadastros imobiliários (not logically excluded) selected by the filters for a contribuição de melhoria
-- edital, with the principal owner's name, the inscrição cadastral and the full address.
-- The format placeholder receives the screen's filters (" and (...)"), which name the tables by their own
-- names (TRIBCADASTROGERAL, TRIBCADASTROIMOBILIARIO, PESSOA, CIDADE, BAIRRO, LOGRADOURO and, for dynamic
-- logradouro fields, TRIBLOGRADOUROTESTADA of the main testada), so any literal percent sign here must be doubled.
-- The caller appends ORDER BY over the DTO property names and the pagination, hence the outer select.
SELECT *
  FROM (SELECT tribcadastrogeral.idkey                    AS idCadastro,
               tribcadastrogeral.tipocadastro             AS tipoCadastro,
               tribcadastrogeral.cadastrogeral            AS cadastroGeral,
               (SELECT pp.nome
                  FROM tribproprietario prop
                  JOIN pessoa pp
                    ON pp.pessoa = prop.pessoa
                 WHERE prop.tribcadastrogeral_idkey = tribcadastrogeral.idkey
                   AND prop.principal = 'S'
                 ORDER BY prop.idkey
                 LIMIT 1)                                 AS nomeProprietario,
               tribcadastroimobiliario.inscricaocadastral AS inscricaoCadastral,
               TRIM(COALESCE(tipologradouro.descricao || ' ', '') || COALESCE(logradouro.descricao, '')
                    || COALESCE(', ' || tribcadastrogeral.numero, '')
                    || COALESCE(' - ' || tribcadastrogeral.complemento, '')
                    || COALESCE(' - ' || bairro.descricao, '')
                    || COALESCE(' - ' || cidade.descricao, '')
                    || COALESCE('/' || cidade.unidadefederacao, '')) AS enderecoCompleto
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
          LEFT JOIN tipologradouro tipologradouro
            ON tipologradouro.tipologradouro = logradouro.tipologradouro
          LEFT JOIN tribimobiliariotestada testadaprincipal
            ON testadaprincipal.tribcadastrogeral_idkey = tribcadastrogeral.idkey
           AND testadaprincipal.principal = 'S'
          LEFT JOIN triblogradourotestada triblogradourotestada
            ON triblogradourotestada.idlogradourotestada = testadaprincipal.idlogradourotestada
         WHERE tribcadastrogeral.tipocadastro = 1
           AND COALESCE(tribcadastrogeral.exclusaologica, 'N') = 'N'
           %s) cadastros
