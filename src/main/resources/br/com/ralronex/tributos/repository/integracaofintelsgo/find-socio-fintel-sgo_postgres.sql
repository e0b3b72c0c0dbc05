-- Fintel SGO integration, partners (socios) of the cadastros mobiliarios (PostgreSQL): one row per
-- cadastro with at least one active partner of its current social contract, and socios, an array of row values with, in
-- order, tipocadastro, cadastrogeral, nome, vinculo (tipo de socio), principal (responsible),
-- descvinculo, percentual, sigla, logradouro, numero, bairro, cidade, uf, cnpj_cpf, rg,
-- orgaoemissor, telefoneresidencial, telefonecomercial, telefonecelular, email, tipopessoa,
-- complementoendereco, cep, pessoa. The placeholder receives extra conditions on tcg.
select tcg.tipocadastro                     as TipoCadastro,
       tcg.cadastrogeral                    as CadastroGeral,
       (select array_agg(row(tcg.tipocadastro,
                     tcg.cadastrogeral,
                     ps.nome,
                     csp.tiposocio,
                     case when coalesce(csp.responsavel, false) then 'S' else 'N' end,
                     ts.descricao,
                     csp.percentualcapital,
                     tl.sigla,
                     lg.descricao,
                     ep.numero,
                     b.descricao,
                     c.descricao,
                     c.unidadefederacao,
                     ps.cnpj_cpf,
                     ps.rg,
                     cast(null as varchar),
                     cp.telefoneresidencial,
                     cp.telefonecomercial,
                     cp.telefonecelular,
                     cp.email,
                     ps.tipopessoa,
                     ep.complemento,
                     ep.cep,
                     ps.pessoa) order by ps.nome)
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
          and coalesce(cs.excluido, false) = false
          and coalesce(csp.ativo, true) = true)                                    as socios
  from tribcadastrogeral tcg
  join tribcadastromobiliario mob
    on mob.tribcadastrogeral_idkey = tcg.idkey
 where exists (select 1
                 from tribcontratosocial cs
                 join tribcontratosocialpessoa csp
                   on csp.tribcontratosocial_idkey = cs.idkey
                where cs.tribcadastromobiliario_idkey = tcg.idkey
                  and coalesce(cs.excluido, false) = false
                  and coalesce(csp.ativo, true) = true)
 %s
 order by tcg.tipocadastro, tcg.cadastrogeral
