-- Fintel SGO integration, cadastros rurais (PostgreSQL): one row per cadastro rural (tipo 3), with the
-- cadastro geral and rural data, the main owner and proprietarios, an array of row values with, in order,
-- tipocadastro, cadastrogeral, pessoa, tipopessoa, cnpj_cpf, rg, orgaoemissor, vinculo, percentual,
-- principal, proprietario, vinculo_descr, cidade, estado, bairro, cep, sigla, numero,
-- complemento, telefonecelular, telefoneresidencial, telefonecomercial, cidade_descricao, bairro_descricao, logradouro_descricao.
-- The placeholder receives extra conditions on tcg (tribcadastrogeral).
select tcg.tipocadastro                         as tipoCadastro,
       tcg.cadastrogeral                        as cadastroGeral,
       tcg.exclusaologica                       as exclusaoLogica,
       tcg.datainclusao                                  as dataInclusao,
       tcg.dataalteracao                                  as dataAlteracao,
       cid.descricao                            as cidadeDescr,
       tcg.pessoa                               as pessoa,
       p.nome                                   as proprietario,
       p.tipopessoa                             as tipoPessoa,
       p.cnpj_cpf                               as cnpjCpf,
       tcg.usuario                              as usuario,
       cr.numeroimovelreceita                   as numeroImovelReceita,
       cr.codigoincra                           as codigoIncra,
       cr.nomepropriedade                       as nome,
       cr.areatotal                             as areaTotal,
       cr.areaarrendada                         as areaArrendada,
       cr.areacultivo                           as areaCultivo,
       cr.areapasto                             as areaPasto,
       cr.valorterreno                          as valorTerreno,
       cr.quantidadealqueires                   as qtdeAlqueires,
       cr.lote                                  as lote,
       cr.matricula                             as matricula,
       cr.oficio                                as oficio,
       cr.origeminscricao                       as origemInscricao,
       cr.condicaopessoaimovel                  as detencao,
       cr.resideimovel                          as resideImovel,
       cr.dataaquisicao                                   as dataAquisicao,
       cr.distrito                              as distrito,
       st.setor                                 as setor,
       st.descricao                             as setorDescr,
       cr.endereco                              as endereco,
       tcg.complemento                          as complemento,
       tcg.cep                                  as cep,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             ps.pessoa,
                             ps.tipopessoa,
                             ps.cnpj_cpf,
                             ps.rg,
                             cast(null as varchar),
                             pr.vinculo,
                             pr.percentual,
                             pr.principal,
                             ps.nome,
                             v.descricao,
                             ep.cidade,
                             c.unidadefederacao,
                             b.bairro,
                             ep.cep,
                             tl.sigla,
                             ep.numero,
                             ep.complemento,
                             cp.telefonecelular,
                             cp.telefoneresidencial,
                             cp.telefonecomercial,
                             c.descricao,
                             b.descricao,
                             lg.descricao) order by pr.principal desc, ps.nome)
          from tribproprietario pr
          join pessoa ps
            on ps.pessoa = pr.pessoa
          left join tribvinculo v
            on v.vinculo = pr.vinculo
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
         where pr.tribcadastrogeral_idkey = tcg.idkey)                                    as proprietarios
  from tribcadastrogeral tcg
  join tribcadastrorural cr
    on cr.tribcadastrogeral_idkey = tcg.idkey
  left join pessoa p
    on p.pessoa = tcg.pessoa
  left join cidade cid
    on cid.cidade = tcg.cidade
  left join tribsetor st
    on st.idkey = cr.tribsetor_idkey
 where tcg.tipocadastro = 3
 %s
 order by tcg.tipocadastro, tcg.cadastrogeral
