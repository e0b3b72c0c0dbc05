-- Fintel SGO integration, cadastros imobiliarios (PostgreSQL): one row per cadastro imobiliario
-- (tipo 1), with the cadastro geral, owner, address and property data, and arrays of row values
-- with these fields in order: proprietarios (tipocadastro, cadastrogeral, pessoa, tipopessoa,
-- nome, nomefantasia, cnpj_cpf, rg, orgaoemissor, principal, vinculo, desc_vinculo, percentual,
-- sigla, desc_logradouro, numero, cep, complemento, unidadefederacao, desc_bairro, desc_cidade,
-- telefoneresidencial, telefonecomercial, telefonecelular, email); terrenos (tipocadastro,
-- cadastrogeral, campo, resposta); segmentos (tipocadastro, cadastrogeral, sequencia,
-- tiposegmento, areaconstruida, principal, campo, resposta, situacaosegmento); areasverdes
-- (tipocadastro, cadastrogeral, sequencia, area, sigla, tipo); testadas (tipocadastro,
-- cadastrogeral, idlogradourotestada, principal, sigla, logradouro, desc_logradouro,
-- logradourotrecho, desc_logradouro_trecho, tamanhotestada). Columns with no source in the
-- database come back null. The placeholder receives extra conditions on tcg (tribcadastrogeral).
select
       tcg.tipocadastro as tipocadastro,
       tcg.cadastrogeral as cadastrogeral,
       cast(null as varchar) as tipooperacao,
       tcg.pessoa as pessoa,
       p.nome as nome,
       p.tipopessoa as tipopessoa,
       p.cnpj_cpf as cnpj_cpf,
       tcg.complemento as complemento,
       cast(null as varchar) as codigosistemaanterior,
       tcg.suspensoemissao as suspensoemissao,
       tcg.exclusaologica as exclusaologica,
       tcg.englobado as englobado,
       tcg.datainclusao as datainclusao,
       tcg.dataalteracao as dataalteracao,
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
       ci.datamatricula as datamatricula,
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
       cast(null as varchar) as patrimonio,
       (select sum(av.area) from tribimobiliarioareaverde av where av.tribcadastroimobiliario_idkey = tcg.idkey) as areaverde,
       (select max(s.situacaoimobiliario) from tribimobiliariosituacao s where s.tribcadastrogeral_idkey = tcg.idkey and s.atual = 'S') as situacaolote,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             ps.pessoa,
                             ps.tipopessoa,
                             ps.nome,
                             ps.nomefantasia,
                             ps.cnpj_cpf,
                             ps.rg,
                             cast(null as varchar),
                             pr.principal,
                             pr.vinculo,
                             v.descricao,
                             pr.percentual,
                             ptl.sigla,
                             plg.descricao,
                             ep.numero,
                             ep.cep,
                             ep.complemento,
                             pc.unidadefederacao,
                             pb.descricao,
                             pc.descricao,
                             cp.telefoneresidencial,
                             cp.telefonecomercial,
                             cp.telefonecelular,
                             cp.email) order by pr.principal desc, ps.nome)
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
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             cpo.identificador,
                             coalesce(r.valor, alt.descricao)) order by cpo.identificador)
          from respostaterreno r
          join campo cpo
            on cpo.id = r.idcampo
          left join alternativa alt
            on alt.id = r.idalternativa
         where r.referencia = tcg.idkey) as terrenos,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             seg.sequencia,
                             seg.tiposegmento,
                             seg.areaconstruida,
                             seg.principal,
                             cpo.identificador,
                             coalesce(r.valor, alt.descricao),
                             seg.idsituacaosegmento) order by seg.sequencia, cpo.identificador)
          from tribimobiliariosegmento seg
          left join respostasegmento r
            on r.referencia = seg.idkey
          left join campo cpo
            on cpo.id = r.idcampo
          left join alternativa alt
            on alt.id = r.idalternativa
         where seg.tribcadastroimobiliario_idkey = tcg.idkey) as segmentos,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             av.sequencia,
                             av.area,
                             tav.sigla,
                             tav.descricao) order by av.sequencia)
          from tribimobiliarioareaverde av
          left join tribtipoareaverde tav
            on tav.tipoareaverde = av.tipoareaverde
         where av.tribcadastroimobiliario_idkey = tcg.idkey) as areasverdes,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             it.idlogradourotestada,
                             it.principal,
                             ttl.sigla,
                             tlg.logradouro,
                             tlg.descricao,
                             trc.logradourotrecho,
                             trc.descricaosetor,
                             it.tamanhotestada) order by it.principal desc, it.idlogradourotestada)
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
