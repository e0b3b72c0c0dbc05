-- Fintel SGO integration, people (PostgreSQL): one row per person, with its data and two arrays
-- of row values, EnderecoPessoa (pessoa, sequencia, tipoendereco, logradouro, logradouro_descr,
-- bairro, bairro_descr, cidade, cidade_descr, numero, complemento, cep, unidadefederacao,
-- tipologradouro, tipologradouro_descr, principal, codigoibge) and ContatoPessoa (pessoa,
-- sequencia, nome, telefoneresidencial, telefonecomercial, telefonefax, telefonecelular, email,
-- homepage, representantelegal, principal). The placeholder receives the WHERE clause (or nothing).
select p.pessoa                                    as Pessoa,
       p.nome                                      as Nome,
       p.nomefantasia                              as NomeFantasia,
       p.tipopessoa                                as TipoPessoa,
       p.cnpj_cpf                                  as CNPJ_CPF,
       p.rg                                        as RG,
       cast(null as varchar)                       as OrgaoEmissor,
       p.estadoemissor                             as EstadoEmissor,
       cast(null as date)                          as DataEmissao,
       p.inscricaoestadual                         as InscricaoEstadual,
       p.dataalteracao                             as DataAlteracao,
       p.datainclusao                              as DataInclusao,
       cast(null as varchar)                       as Observacao,
       cast(null as varchar)                       as UsuarioInclusao,
       p.inativo                                   as Inativo,
       p.sequenciaendereco                         as SequenciaEndereco,
       p.sequenciacontato                          as SequenciaContato,
       (select array_agg(row(ep.pessoa, ep.sequencia, ep.tipoendereco, lg.logradouro, lg.descricao,
                             b.bairro, b.descricao, ep.cidade, c.descricao, ep.numero, ep.complemento,
                             ep.cep, uf.unidadefederacao, tl.tipologradouro, tl.descricao,
                             case when ep.sequencia = p.sequenciaendereco then 'S' else 'N' end,
                             c.codigoibge) order by ep.sequencia)
          from enderecopessoa ep
          left join logradouro lg on lg.idkey = ep.logradouro_idkey
          left join tipologradouro tl on tl.tipologradouro = lg.tipologradouro
          left join bairro b on b.idkey = ep.bairro_idkey
          left join cidade c on c.cidade = ep.cidade
          left join unidadefederacao uf on uf.idkey = ep.unidadefederacao_idkey
         where ep.pessoa = p.pessoa)               as EnderecoPessoa,
       (select array_agg(row(cp.pessoa, cp.sequencia, cp.nome, cp.telefoneresidencial,
                             cp.telefonecomercial, cp.telefonefax, cp.telefonecelular, cp.email,
                             cast(null as varchar), cast(null as varchar),
                             case when cp.sequencia = p.sequenciacontato then 'S' else 'N' end)
                       order by cp.sequencia)
          from contatopessoa cp
         where cp.pessoa = p.pessoa)               as ContatoPessoa
  from pessoa p
 %s
 order by p.pessoa
