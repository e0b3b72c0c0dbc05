-- Fintel SGO integration, cadastros imobiliarios (Oracle): one row per cadastro imobiliario (tipo
-- 1), with the cadastro geral, owner, address and property data, and JSON arrays in text with
-- these lower-case keys: proprietarios (tipocadastro, cadastrogeral, pessoa, tipopessoa, nome,
-- nomefantasia, cnpj_cpf, rg, orgaoemissor, principal, vinculo, desc_vinculo, percentual, sigla,
-- desc_logradouro, numero, cep, complemento, unidadefederacao, desc_bairro, desc_cidade,
-- telefoneresidencial, telefonecomercial, telefonecelular, email); terrenos (tipocadastro,
-- cadastrogeral, campo, resposta); segmentos (tipocadastro, cadastrogeral, sequencia,
-- tiposegmento, areaconstruida, principal, campo, resposta, situacaosegmento); areasverdes
-- (tipocadastro, cadastrogeral, sequencia, area, sigla, descricao); testadas (tipocadastro,
-- cadastrogeral, idlogradourotestada, principal, sigla, logradouro, desc_logradouro,
-- logradourotrecho, desc_logradouro_trecho, tamanhotestada). Columns with no source in the
-- database come back null. The placeholder receives extra conditions on tcg (tribcadastrogeral).
select
       tcg.tipocadastro as tipocadastro,
       tcg.cadastrogeral as cadastrogeral,
       cast(null as varchar2(1)) as tipooperacao,
       tcg.pessoa as pessoa,
       p.nome as nome,
       p.tipopessoa as tipopessoa,
       p.cnpj_cpf as cnpj_cpf,
       tcg.complemento as complemento,
       cast(null as varchar2(1)) as codigosistemaanterior,
       tcg.suspensoemissao as suspensoemissao,
       tcg.exclusaologica as exclusaologica,
       tcg.englobado as englobado,
       to_char(tcg.datainclusao, 'YYYY-MM-DD') as datainclusao,
       to_char(tcg.dataalteracao, 'YYYY-MM-DD') as dataalteracao,
       lg.logradouro as logradouro,
       tl.tipologradouro as tipologradouro,
       lg.descricao as desclogradouro,
       tcg.numero as numero,
       b.bairro as bairro,
       tcg.cep as cep,
       cid.descricao as desccidade,
       b.descricao as descbairro,
       ci.inscricaocadastral as inscricaocadastral,
       ci.inscricaocadastralanterior as inscricaocadastralanterior,
       ci.trecho_inscricaocadastral as trecho_inscricaocadastral,
       ci.quadra_inscricaocadastral as quadra_inscricaocadastral,
       ci.lote_inscricaocadastral as lote_inscricaocadastral,
       ci.distrito_inscricaocadastral as distrito_inscricaocadastral,
       st.setor as setor_inscricaocadastral,
       ci.unidade_inscricaocadastral as unidade_inscricaocadastral,
       ci.distrito_descr as distrito_descr,
       dis.descricao as descdistrito,
       ci.setor_descr as setor_descr,
       ci.trecho_descr as trecho_descr,
       ci.quadra_descr as quadra_descr,
       ci.lote_descr as lote_descr,
       ci.unidade_descr as unidade_descr,
       ci.imobiliaria as imobiliaria,
       cond.condominio as condominio,
       cond.descricao as desccondominio,
       lot.loteamento as loteamento,
       lot.descricao as descloteamento,
       ci.tipoimovel as tipoimovel,
       ci.anoaliquotaprogressiva as anoaliquotaprogressiva,
       ci.arealote as arealote,
       ci.profundidademedia as profundidademedia,
       ci.areatotalconstruida as areatotalconstruida,
       ci.limitacercamuro as limitacercamuro,
       ci.imovelproprio as imovelproprio,
       ci.matricula as matricula,
       ci.cartorio as cartorio,
       to_char(ci.datamatricula, 'YYYY-MM-DD') as datamatricula,
       ci.livro as livro,
       ci.folha as folha,
       ci.facequadra as facequadra,
       ci.caucionado as caucionado,
       ci.latitude as latitude,
       ci.longitude as longitude,
       ci.areautillote as areautillote,
       ci.areaprivativa as areaprivativa,
       ci.areacomum as areacomum,
       ci.complementolote as complementolote,
       (select min(cgi.isencao) from tribcadastrogeralisencao cgi where cgi.tribcadastrogeral_idkey = tcg.idkey) as codisencao,
       (select min(i.descricao) from tribcadastrogeralisencao cgi join tribisencao i on i.isencao = cgi.isencao where cgi.tribcadastrogeral_idkey = tcg.idkey and cgi.isencao = (select min(c2.isencao) from tribcadastrogeralisencao c2 where c2.tribcadastrogeral_idkey = tcg.idkey)) as descisencao,
       cast(null as varchar2(1)) as patrimonio,
       (select sum(av.area) from tribimobiliarioareaverde av where av.tribcadastroimobiliario_idkey = tcg.idkey) as areaverde,
       (select max(s.situacaoimobiliario) from tribimobiliariosituacao s where s.tribcadastrogeral_idkey = tcg.idkey and s.atual = 'S') as situacaolote,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'pessoa' value ps.pessoa,
                                         'tipopessoa' value ps.tipopessoa,
                                         'nome' value ps.nome,
                                         'nomefantasia' value ps.nomefantasia,
                                         'cnpj_cpf' value ps.cnpj_cpf,
                                         'rg' value ps.rg,
                                         'orgaoemissor' value cast(null as varchar2(1)),
                                         'principal' value pr.principal,
                                         'vinculo' value pr.vinculo,
                                         'desc_vinculo' value v.descricao,
                                         'percentual' value pr.percentual,
                                         'sigla' value ptl.sigla,
                                         'desc_logradouro' value plg.descricao,
                                         'numero' value ep.numero,
                                         'cep' value ep.cep,
                                         'complemento' value ep.complemento,
                                         'unidadefederacao' value pc.unidadefederacao,
                                         'desc_bairro' value pb.descricao,
                                         'desc_cidade' value pc.descricao,
                                         'telefoneresidencial' value cp.telefoneresidencial,
                                         'telefonecomercial' value cp.telefonecomercial,
                                         'telefonecelular' value cp.telefonecelular,
                                         'email' value cp.email)
                             order by pr.principal desc, ps.nome returning clob)
          from tribproprietario pr
          join pessoa ps
            on ps.pessoa = pr.pessoa
          left join tribvinculo v
            on v.vinculo = pr.vinculo
          left join enderecopessoa ep
            on ep.pessoa = ps.pessoa
           and ep.sequencia = ps.sequenciaendereco
          left join logradouro plg
            on plg.idkey = ep.logradouro_idkey
          left join tipologradouro ptl
            on ptl.tipologradouro = plg.tipologradouro
          left join bairro pb
            on pb.idkey = ep.bairro_idkey
          left join cidade pc
            on pc.cidade = ep.cidade
          left join contatopessoa cp
            on cp.pessoa = ps.pessoa
           and cp.sequencia = ps.sequenciacontato
         where pr.tribcadastrogeral_idkey = tcg.idkey) as proprietarios,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'campo' value cpo.identificador,
                                         'resposta' value coalesce(r.valor, alt.descricao))
                             order by cpo.identificador returning clob)
          from respostaterreno r
          join campo cpo
            on cpo.id = r.idcampo
          left join alternativa alt
            on alt.id = r.idalternativa
         where r.referencia = tcg.idkey) as terrenos,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'sequencia' value seg.sequencia,
                                         'tiposegmento' value seg.tiposegmento,
                                         'areaconstruida' value seg.areaconstruida,
                                         'principal' value seg.principal,
                                         'campo' value cpo.identificador,
                                         'resposta' value coalesce(r.valor, alt.descricao),
                                         'situacaosegmento' value seg.idsituacaosegmento)
                             order by seg.sequencia, cpo.identificador returning clob)
          from tribimobiliariosegmento seg
          left join respostasegmento r
            on r.referencia = seg.idkey
          left join campo cpo
            on cpo.id = r.idcampo
          left join alternativa alt
            on alt.id = r.idalternativa
         where seg.tribcadastroimobiliario_idkey = tcg.idkey) as segmentos,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'sequencia' value av.sequencia,
                                         'area' value av.area,
                                         'sigla' value tav.sigla,
                                         'descricao' value tav.descricao)
                             order by av.sequencia returning clob)
          from tribimobiliarioareaverde av
          left join tribtipoareaverde tav
            on tav.tipoareaverde = av.tipoareaverde
         where av.tribcadastroimobiliario_idkey = tcg.idkey) as areasverdes,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'idlogradourotestada' value it.idlogradourotestada,
                                         'principal' value it.principal,
                                         'sigla' value ttl.sigla,
                                         'logradouro' value tlg.logradouro,
                                         'desc_logradouro' value tlg.descricao,
                                         'logradourotrecho' value trc.logradourotrecho,
                                         'desc_logradouro_trecho' value trc.descricaosetor,
                                         'tamanhotestada' value it.tamanhotestada)
                             order by it.principal desc, it.idlogradourotestada returning clob)
          from tribimobiliariotestada it
          join triblogradourotestada lt
            on lt.idlogradourotestada = it.idlogradourotestada
          left join logradouro tlg
            on tlg.idkey = lt.logradouro_idkey
          left join tipologradouro ttl
            on ttl.tipologradouro = tlg.tipologradouro
          left join triblogradourotrecho trc
            on trc.idkey = lt.logradourotrecho_idkey
         where it.tribcadastrogeral_idkey = tcg.idkey) as testadas
  from tribcadastrogeral tcg
  join tribcadastroimobiliario ci
    on ci.tribcadastrogeral_idkey = tcg.idkey
  left join pessoa p
    on p.pessoa = tcg.pessoa
  left join logradouro lg
    on lg.idkey = tcg.logradouro_idkey
  left join tipologradouro tl
    on tl.tipologradouro = lg.tipologradouro
  left join bairro b
    on b.idkey = tcg.bairro_idkey
  left join cidade cid
    on cid.cidade = tcg.cidade
  left join tribsetor st
    on st.idkey = ci.tribsetor_idkey
  left join tribdistrito dis
    on dis.distrito = ci.distrito_inscricaocadastral
  left join tribcondominio cond
    on cond.idkey = ci.tribcondominio_idkey
  left join tribloteamento lot
    on lot.idkey = ci.tribloteamento_idkey
 where tcg.tipocadastro = 1
 %s
 order by tcg.tipocadastro, tcg.cadastrogeral
