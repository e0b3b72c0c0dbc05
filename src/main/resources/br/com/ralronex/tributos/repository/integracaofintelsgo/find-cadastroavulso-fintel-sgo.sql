-- Fintel SGO integration, cadastros avulsos (tipo de cadastro 9): one row per cadastro geral, with
-- the owner (person, document, type, main contact e-mail and phone), the address (logradouro with
-- its type, number, complement, bairro, cidade, UF, CEP), the logical exclusion flag, the user and
-- the inclusion and change dates. The placeholder receives extra conditions on tcg (tribcadastrogeral).
select tcg.tipocadastro                         as TipoCadastro,
       'Avulso'                                 as TipoCadastro_Descr,
       tcg.pessoa                               as Pessoa,
       tcg.cadastrogeral                        as CadastroGeral,
       p.nome                                   as Proprietario_Descr,
       p.cnpj_cpf                               as CNPJ_CPF,
       lg.logradouro                            as Logradouro,
       tl.sigla                                 as Sigla,
       lg.descricao                             as Logradouro_Descr,
       tcg.numero                               as Numero,
       tcg.complemento                          as Complemento,
       b.bairro                                 as Bairro,
       b.descricao                              as Bairro_Descr,
       tcg.cidade                               as Cidade,
       c.descricao                              as Cidade_Descr,
       c.unidadefederacao                       as UnidadeFederacao,
       uf.descricao                             as UF_Descr,
       tcg.exclusaologica                       as ExclusaoLogica,
       tcg.usuario                              as Usuario,
       tcg.datainclusao                         as DataInclusao,
       tcg.dataalteracao                        as DataAlteracao,
       cp.email                                 as email,
       cp.telefoneresidencial                   as telefoneresidencial,
       tcg.cep                                  as cep,
       p.tipopessoa                             as tipopessoa
  from tribcadastrogeral tcg
  left join pessoa p
    on p.pessoa = tcg.pessoa
  left join contatopessoa cp
    on cp.pessoa = p.pessoa
   and cp.sequencia = p.sequenciacontato
  left join logradouro lg
    on lg.idkey = tcg.logradouro_idkey
  left join tipologradouro tl
    on tl.tipologradouro = lg.tipologradouro
  left join bairro b
    on b.idkey = tcg.bairro_idkey
  left join cidade c
    on c.cidade = tcg.cidade
  left join unidadefederacao uf
    on uf.unidadefederacao = c.unidadefederacao
 where tcg.tipocadastro = 9
 %s
 order by tcg.cadastrogeral
