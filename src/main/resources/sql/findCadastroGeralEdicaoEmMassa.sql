-- Cadastros imobiliários (não excluídos) para a edição em massa. Colunas por posição:
-- tipo de cadastro, cadastro geral, pessoa, nome, id do cadastro geral, tipo de logradouro,
-- logradouro, número, inscrição cadastral, setor e distrito da inscrição, condomínio.
-- O marcador de formato no WHERE recebe os filtros da tela (" AND (...)"), que se referem às tabelas
-- pelo próprio nome: TRIBCADASTROGERAL, TRIBCADASTROIMOBILIARIO, PESSOA, CIDADE, BAIRRO, LOGRADOURO,
-- TRIBSETOR, TRIBISENCAO (isenções do cadastro) e, nos campos dinâmicos de logradouro,
-- TRIBLOGRADOUROTESTADA (testada principal). O chamador pode envolver o texto num WITH ... COUNT(*).
select distinct
       tribcadastrogeral.tipocadastro                     as tipocadastro,
       tribcadastrogeral.cadastrogeral                    as cadastrogeral,
       pessoa.pessoa                                      as pessoa,
       pessoa.nome                                        as nome,
       tribcadastrogeral.idkey                            as idCadastro,
       tipologradouro.descricao                           as tipologradouro,
       logradouro.descricao                               as logradouro,
       tribcadastrogeral.numero                           as numero,
       tribcadastroimobiliario.inscricaocadastral         as inscricaocadastral,
       tribsetor.setor                                    as setorinscricaocadastral,
       tribcadastroimobiliario.distrito_inscricaocadastral as distritoinscricaocadastral,
       condominio.condominio                              as condominio
  from tribcadastrogeral tribcadastrogeral
  join tribcadastroimobiliario tribcadastroimobiliario
    on tribcadastroimobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  join pessoa pessoa
    on pessoa.pessoa = tribcadastrogeral.pessoa
  left join cidade cidade
    on cidade.cidade = tribcadastrogeral.cidade
  left join bairro bairro
    on bairro.idkey = tribcadastrogeral.bairro_idkey
  left join logradouro logradouro
    on logradouro.idkey = tribcadastrogeral.logradouro_idkey
  left join tipologradouro tipologradouro
    on tipologradouro.tipologradouro = logradouro.tipologradouro
  left join tribsetor tribsetor
    on tribsetor.idkey = tribcadastroimobiliario.tribsetor_idkey
  left join tribcondominio condominio
    on condominio.idkey = tribcadastroimobiliario.tribcondominio_idkey
  left join tribcadastrogeralisencao cadastroisencao
    on cadastroisencao.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  left join tribisencao tribisencao
    on tribisencao.isencao = cadastroisencao.isencao
  left join tribimobiliariotestada testadaprincipal
    on testadaprincipal.tribcadastrogeral_idkey = tribcadastrogeral.idkey
   and testadaprincipal.principal = 'S'
  left join triblogradourotestada triblogradourotestada
    on triblogradourotestada.idlogradourotestada = testadaprincipal.idlogradourotestada
 where tribcadastrogeral.tipocadastro = 1
   and coalesce(tribcadastrogeral.exclusaologica, 'N') = 'N'
   %s
 order by tribcadastrogeral.tipocadastro, tribcadastrogeral.cadastrogeral, tribcadastrogeral.idkey
