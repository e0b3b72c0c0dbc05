-- Cadastros mobiliários (não excluídos) para a edição em massa. Colunas por posição: tipo de
-- cadastro, cadastro geral, id do cadastro geral. O marcador de formato no WHERE recebe os filtros
-- da tela (" AND (...)"), que se referem às tabelas pelo próprio nome: TRIBCADASTROGERAL,
-- TRIBCADASTROMOBILIARIO e PESSOA (os profissionais do cadastro). O chamador pode envolver o texto
-- num WITH ... COUNT(*).
select distinct
       tribcadastrogeral.tipocadastro     as tipocadastro,
       tribcadastrogeral.cadastrogeral    as cadastrogeral,
       tribcadastrogeral.idkey            as idCadastro
  from tribcadastrogeral tribcadastrogeral
  join tribcadastromobiliario tribcadastromobiliario
    on tribcadastromobiliario.tribcadastrogeral_idkey = tribcadastrogeral.idkey
  left join tribmobiliarioprofissional profissional
    on profissional.tribcadastromobiliario_idkey = tribcadastromobiliario.tribcadastrogeral_idkey
  left join pessoa pessoa
    on pessoa.pessoa = profissional.pessoa
 where tribcadastrogeral.tipocadastro = 2
   and coalesce(tribcadastrogeral.exclusaologica, 'N') = 'N'
   %s
 order by tribcadastrogeral.tipocadastro, tribcadastrogeral.cadastrogeral, tribcadastrogeral.idkey
