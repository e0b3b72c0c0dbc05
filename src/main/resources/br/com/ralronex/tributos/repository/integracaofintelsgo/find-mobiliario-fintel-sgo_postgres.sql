-- Fintel SGO integration, cadastros mobiliarios (PostgreSQL): one row per cadastro mobiliario,
-- with the cadastro geral, owner, address, associated cadastro imobiliario, licence (alvara) and
-- activity data, and arrays of row values with these fields in order: atividades (tipocadastro,
-- cadastrogeral, atividade, desc_atividade, atividadeprincipal); cnaes (tipocadastro,
-- cadastrogeral, codigo, desc_cnae, cnaeprincipal, inativo, graurisco). Columns with no source in
-- the database come back null. The placeholder receives extra conditions on tcg
-- (tribcadastrogeral).
select
       mob.dataalvara as DataAlvara,
       mob.supersimples as SuperSimples,
       mob.substituicaotributaria as SubstituicaoTributaria,
       mob.dispensanotafiscal as DispensaNotaFiscal,
       cast(null as varchar) as TipoOperacao,
       cast(null as varchar) as IdNotificacaoFiscalizacao,
       tcg.tipocadastro as TipoCadastro,
       tcg.cadastrogeral as CadastroGeral,
       mob.pessoamobiliario as PessoaMobiliario,
       p.cnpj_cpf as CnpjCpf,
       p.nome as Nome,
       cast(null as varchar) as Estimado,
       cast(null as varchar) as Municipio,
       cast(null as varchar) as Arbit,
       cast(null as varchar) as Arbit2,
       cast(null as varchar) as Arbit3,
       tl.tipologradouro as TipoLogradouro,
       lg.descricao as Logradouro,
       tcg.numero as Numero,
       tcg.complemento as ComplementoCadGeral,
       b.descricao as Bairro,
       cid.descricao as Cidade,
       cid.unidadefederacao as Uf,
       tcg.cep as Cep,
       cast(null as varchar) as CodigoCgcm,
       ci.inscricaocadastral as InscricaoCadastral,
       st.setor as ZonaInsc,
       ci.quadra_inscricaocadastral as QuadraInsc,
       tcg.datainclusao as DataInsc,
       cast(null as varchar) as TaxaLocalizacao,
       mob.areautilizada as AreaUtilizada,
       cast(null as varchar) as CodigoBombeiro,
       mob.areabombeiro as AreaBombeiro,
       cast(null as varchar) as QtdAptos,
       mob.qtdefuncionario as NumEmpregados,
       cast(null as varchar) as QualiSuper,
       cast(null as varchar) as QualiTec,
       cast(null as varchar) as ComAmb,
       cast(null as varchar) as QtdComAmb,
       cast(null as varchar) as OcupSolo,
       cast(null as varchar) as QtdOcupSolo,
       (select count(*) from tribcontratosocial cs join tribcontratosocialpessoa csp on csp.tribcontratosocial_idkey = cs.idkey where cs.tribcadastromobiliario_idkey = tcg.idkey and coalesce(cs.excluido, false) = false and coalesce(csp.ativo, true) = true) as NumSocios,
       (select max(s.situacaomobiliario) from tribmobiliariosituacao s where s.tribcadastrogeral_idkey = tcg.idkey and s.atual = 'S') as SituacaoEstabelecimento,
       mob.numeroalvara as NumeroAlvara,
       mob.datavalidadealvara as DataValidadeAlvara,
       mob.dataabertura as DataAbertura,
       mob.dataencerramento as DataEncerramento,
       mob.protocolo as ProtocoloAbertura,
       cast(null as varchar) as DataProtocoloAbertura,
       mob.dataauditoriainicio as DataAuditoriaInicio,
       mob.dataauditoriafim as DataAuditoriaFim,
       mob.datahomologacao as DataHomologacao,
       cast(null as varchar) as CodigoFiscal,
       cast(null as varchar) as NomeFiscal,
       cast(null as varchar) as Notificacao,
       cast(null as varchar) as AnoNotificacao,
       cast(null as varchar) as IdAutoInfracaoFiscal,
       cast(null as varchar) as EmiteNotaFiscal,
       mob.cmcresponsavel as CmcResponsavel,
       cp.email as Email,
       mob.telefone as Telefone,
       tcg.dataalteracao as DataAlteracao,
       cast(null as varchar) as Atividade1,
       cast(null as varchar) as Atividade2,
       cast(null as varchar) as Atividade3,
       cast(null as varchar) as Atividade4,
       cast(null as varchar) as CodigoIss1,
       cast(null as varchar) as CodigoIss2,
       cast(null as varchar) as CodigoIss3,
       tcg.exclusaologica as ExclusaoLogica,
       mob.atividadeprincipal as AtividadePrincipal,
       mob.observacaoalvara as ObservacaoAlvara,
       mob.tipocadastroimobiliario as TipoCadastroImobiliario,
       mob.cadastrogeralimobiliario as CadastroGeralImobiliario,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             ma.atividade,
                             a.descricao,
                             case when ma.atividadeprincipal then 'S' else 'N' end) order by ma.atividade)
          from tribmobiliarioatividade ma
          left join tribatividade a
            on a.atividade = ma.atividade
         where ma.tribcadastromobiliario_idkey = tcg.idkey) as atividades,
       (select array_agg(row(tcg.tipocadastro,
                             tcg.cadastrogeral,
                             cn.codigo,
                             cn.descricao,
                             mc.cnaeprincipal,
                             cn.inativo,
                             cn.graurisco) order by cn.codigo)
          from tribmobiliariocnae mc
          join cnae cn
            on cn.cnae = mc.cnae
         where mc.tribcadastromobiliario_idkey = tcg.idkey) as cnaes
  from tribcadastrogeral tcg
  join tribcadastromobiliario mob
    on mob.tribcadastrogeral_idkey = tcg.idkey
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
  left join cidade cid
    on cid.cidade = tcg.cidade
  left join tribcadastrogeral cgi
    on cgi.tipocadastro = mob.tipocadastroimobiliario
   and cgi.cadastrogeral = mob.cadastrogeralimobiliario
  left join tribcadastroimobiliario ci
    on ci.tribcadastrogeral_idkey = cgi.idkey
  left join tribsetor st
    on st.idkey = ci.tribsetor_idkey
 where tcg.tipocadastro = 2
 %s
 order by tcg.tipocadastro, tcg.cadastrogeral
