-- Cadastros of calculation :IDCALCULO (englobados left out, they print with their origin) for the
-- generation of print lots. The tables are not aliased, because the caller's filter, ordering and
-- grouping expressions name them directly (TRIBCADASTROGERAL.X, PESSOA.Y, dynamic field subqueries
-- correlated to TRIBCADASTROGERAL.IDKEY or TRIBLOGRADOUROTESTADA.IDLOGRADOUROTESTADA).
-- Placeholders, in order: extra select columns (the agrupamento), extra where conditions (each
-- starting with and), and the ORDER BY clause.
select calculocadastro.id as idcalculocadastro
       %s
  from calculocadastro
  join tribcadastrogeral
    on tribcadastrogeral.idkey = calculocadastro.cadastro
  left join tribcadastroimobiliario
    on tribcadastroimobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  left join tribcadastromobiliario
    on tribcadastromobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  left join cidade
    on cidade.cidade = tribcadastrogeral.cidade
  left join bairro
    on bairro.idkey = tribcadastrogeral.bairro_idkey
  left join logradouro
    on logradouro.idkey = tribcadastrogeral.logradouro_idkey
  left join pessoa
    on pessoa.pessoa = tribcadastrogeral.pessoa
  left join tribimobiliariotestada
    on tribimobiliariotestada.tribcadastrogeral_idkey = tribcadastrogeral.idkey
   and tribimobiliariotestada.principal = 'S'
  left join triblogradourotestada
    on triblogradourotestada.idlogradourotestada = tribimobiliariotestada.idlogradourotestada
 where calculocadastro.calculo = :IDCALCULO
   and calculocadastro.idorigemenglobado is null
   %s
 %s
