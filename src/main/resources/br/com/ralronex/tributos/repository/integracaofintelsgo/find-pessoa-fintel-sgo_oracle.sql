-- Fintel SGO integration, people (Oracle): one row per person, with its data and two JSON arrays
-- in text, EnderecoPessoa and ContatoPessoa, whose objects use lower-case keys (pessoa, sequencia,
-- tipoendereco, logradouro, logradouro_descr, bairro, bairro_descr, cidade, cidade_descr, numero,
-- complemento, cep, unidadefederacao, tipologradouro, tipologradouro_descr, principal, codigoibge /
-- pessoa, sequencia, nome, telefoneresidencial, telefonecomercial, telefonefax, telefonecelular,
-- email, homepage, representantelegal, principal). The placeholder receives the WHERE clause.
select p.pessoa                                    as Pessoa,
       p.nome                                      as Nome,
       p.nomefantasia                              as NomeFantasia,
       p.tipopessoa                                as TipoPessoa,
       p.cnpj_cpf                                  as CNPJ_CPF,
       p.rg                                        as RG,
       cast(null as varchar2(100))                 as OrgaoEmissor,
       p.estadoemissor                             as EstadoEmissor,
       cast(null as date)                          as DataEmissao,
       p.inscricaoestadual                         as InscricaoEstadual,
       to_char(p.dataalteracao, 'YYYY-MM-DD')      as DataAlteracao,
       to_char(p.datainclusao, 'YYYY-MM-DD')       as DataInclusao,
       cast(null as varchar2(4000))                as Observacao,
       cast(null as varchar2(100))                 as UsuarioInclusao,
       p.inativo                                   as Inativo,
       p.sequenciaendereco                         as SequenciaEndereco,
       p.sequenciacontato                          as SequenciaContato,
       (select json_arrayagg(json_object('pessoa' value ep.pessoa,
                                         'sequencia' value ep.sequencia,
                                         'tipoendereco' value ep.tipoendereco,
                                         'logradouro' value lg.logradouro,
                                         'logradouro_descr' value lg.descricao,
                                         'bairro' value b.bairro,
                                         'bairro_descr' value b.descricao,
                                         'cidade' value ep.cidade,
                                         'cidade_descr' value c.descricao,
                                         'numero' value ep.numero,
                                         'complemento' value ep.complemento,
                                         'cep' value ep.cep,
                                         'unidadefederacao' value uf.unidadefederacao,
                                         'tipologradouro' value tl.tipologradouro,
                                         'tipologradouro_descr' value tl.descricao,
                                         'principal' value case when ep.sequencia = p.sequenciaendereco then 'S' else 'N' end,
                                         'codigoibge' value c.codigoibge)
                             order by ep.sequencia returning clob)
          from enderecopessoa ep
          left join logradouro lg on lg.idkey = ep.logradouro_idkey
          left join tipologradouro tl on tl.tipologradouro = lg.tipologradouro
          left join bairro b on b.idkey = ep.bairro_idkey
          left join cidade c on c.cidade = ep.cidade
          left join unidadefederacao uf on uf.idkey = ep.unidadefederacao_idkey
         where ep.pessoa = p.pessoa)               as EnderecoPessoa,
       (select json_arrayagg(json_object('pessoa' value cp.pessoa,
                                         'sequencia' value cp.sequencia,
                                         'nome' value cp.nome,
                                         'telefoneresidencial' value cp.telefoneresidencial,
                                         'telefonecomercial' value cp.telefonecomercial,
                                         'telefonefax' value cp.telefonefax,
                                         'telefonecelular' value cp.telefonecelular,
                                         'email' value cp.email,
                                         'homepage' value cast(null as varchar2(1)),
                                         'representantelegal' value cast(null as varchar2(1)),
                                         'principal' value case when cp.sequencia = p.sequenciacontato then 'S' else 'N' end)
                             order by cp.sequencia returning clob)
          from contatopessoa cp
         where cp.pessoa = p.pessoa)               as ContatoPessoa
  from pessoa p
 %s
 order by p.pessoa
