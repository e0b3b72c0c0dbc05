-- Cadastros imobiliários (ativos, não excluídos) para a geração manual de comunicados de roçada: um
-- registro por proprietário do cadastro com o vínculo escolhido na tela (o texto :VINCULO é trocado
-- pelo código do vínculo antes da execução). O marcador de formato abaixo recebe os filtros da tela
-- (" AND (...)"), que se referem às tabelas pelo próprio nome (TRIBCADASTROGERAL,
-- TRIBCADASTROIMOBILIARIO, PESSOA = o proprietário, CIDADE, BAIRRO, LOGRADOURO e, nos campos dinâmicos
-- de logradouro, TRIBLOGRADOUROTESTADA da testada principal; TRIBROCADA e TRIBBLOQUETO, a roçada do lote e seu boleto). O texto termina dentro do WHERE: o
-- leitor pode acrescentar "and not exists (...)" e a validação o envolve em SELECT EXISTS(...).
select tribcadastrogeral.idkey           as id,
       tribcadastrogeral.idkey           as idCadastro,
       tribcadastrogeral.tipocadastro    as tipocadastro,
       tribcadastrogeral.cadastrogeral   as cadastrogeral,
       pessoa.pessoa                     as codigoPessoa,
       pessoa.nome                       as nomePessoa
  from tribcadastrogeral tribcadastrogeral
  join tribcadastroimobiliario tribcadastroimobiliario
    on tribcadastroimobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  join tribproprietario proprietario
    on proprietario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
   and proprietario.vinculo = :VINCULO
  join pessoa pessoa
    on pessoa.pessoa = proprietario.pessoa
  left join cidade cidade
    on cidade.cidade = tribcadastrogeral.cidade
  left join bairro bairro
    on bairro.idkey = tribcadastrogeral.bairro_idkey
  left join logradouro logradouro
    on logradouro.idkey = tribcadastrogeral.logradouro_idkey
  left join tribimobiliariotestada testadaprincipal
    on testadaprincipal.tribcadastrogeral_idkey = tribcadastrogeral.idkey
   and testadaprincipal.principal = 'S'
  left join triblogradourotestada triblogradourotestada
    on triblogradourotestada.idlogradourotestada = testadaprincipal.idlogradourotestada
  join tribrocadacadastro rocadacadastro
    on rocadacadastro.tipocadastro = tribcadastrogeral.tipocadastro and rocadacadastro.cadastrogeral = tribcadastrogeral.cadastrogeral
  join tribrocada tribrocada
    on tribrocada.entidade = rocadacadastro.entidade and tribrocada.exercicio = rocadacadastro.exercicio and tribrocada.rocada = rocadacadastro.rocada
  join tribbloqueto tribbloqueto
    on tribbloqueto.entidade = rocadacadastro.entidade and tribbloqueto.exerciciobloqueto = rocadacadastro.exerciciobloqueto and tribbloqueto.bloqueto = rocadacadastro.bloqueto
 where tribcadastrogeral.tipocadastro = 1
   and coalesce(tribcadastrogeral.exclusaologica, 'N') = 'N'
   %s
