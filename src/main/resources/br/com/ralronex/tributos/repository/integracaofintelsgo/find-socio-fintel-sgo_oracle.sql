-- Fintel SGO integration, partners (socios) of the cadastros mobiliarios (Oracle): one row per
-- cadastro with at least one active partner of its current social contract, and socios, a JSON array in text whose objects use the lower-case keys with, in
-- order, tipocadastro, cadastrogeral, nome, vinculo (tipo de socio), principal (responsible),
-- descvinculo, percentual, sigla, logradouro, numero, bairro, cidade, uf, cnpj_cpf, rg,
-- orgaoemissor, telefoneresidencial, telefonecomercial, telefonecelular, email, tipopessoa,
-- complementoendereco, cep, pessoa. The placeholder receives extra conditions on tcg.
select tcg.tipocadastro                     as TipoCadastro,
       tcg.cadastrogeral                    as CadastroGeral,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'nome' value ps.nome,
                                         'vinculo' value csp.tiposocio,
                                         'principal' value case when coalesce(csp.responsavel, 0) = 1 then 'S' else 'N' end,
                                         'descvinculo' value ts.descricao,
                                         'percentual' value csp.percentualcapital,
                                         'sigla' value tl.sigla,
                                         'logradouro' value lg.descricao,
                                         'numero' value ep.numero,
                                         'bairro' value b.descricao,
                                         'cidade' value c.descricao,
                                         'uf' value c.unidadefederacao,
                                         'cnpj_cpf' value ps.cnpj_cpf,
                                         'rg' value ps.rg,
                                         'orgaoemissor' value cast(null as varchar2(1)),
                                         'telefoneresidencial' value cp.telefoneresidencial,
                                         'telefonecomercial' value cp.telefonecomercial,
                                         'telefonecelular' value cp.telefonecelular,
                                         'email' value cp.email,
                                         'tipopessoa' value ps.tipopessoa,
                                         'complementoendereco' value ep.complemento,
                                         'cep' value ep.cep,
                                         'pessoa' value ps.pessoa)
                             order by ps.nome returning clob)
  from tribcontratosocialpessoa csp
         join tribcontratosocial cs
           on cs.idkey = csp.tribcontratosocial_idkey
         join pessoa ps
           on ps.pessoa = csp.pessoa
         left join tribtiposocio ts
           on ts.tiposocio = csp.tiposocio
         left join enderecopessoa ep
           on ep.pessoa = ps.pessoa
          and ep.sequencia = ps.sequenciaendereco
         left join logradouro lg
           on lg.idkey = ep.logradouro_idkey
         left join tipologradouro tl
           on tl.tipologradouro = lg.tipologradouro
         left join bairro b
           on b.idkey = ep.bairro_idkey
         left join cidade c
           on c.cidade = ep.cidade
         left join contatopessoa cp
           on cp.pessoa = ps.pessoa
          and cp.sequencia = ps.sequenciacontato
        where cs.tribcadastromobiliario_idkey = tcg.idkey
          and coalesce(cs.excluido, 0) = 0
          and coalesce(csp.ativo, 1) = 1)                                    as socios
  from tribcadastrogeral tcg
  join tribcadastromobiliario mob
    on mob.tribcadastrogeral_idkey = tcg.idkey
 where exists (select 1
                 from tribcontratosocial cs
                 join tribcontratosocialpessoa csp
                   on csp.tribcontratosocial_idkey = cs.idkey
                where cs.tribcadastromobiliario_idkey = tcg.idkey
                  and coalesce(cs.excluido, 0) = 0
                  and coalesce(csp.ativo, 1) = 1)
 %s
 order by tcg.tipocadastro, tcg.cadastrogeral
