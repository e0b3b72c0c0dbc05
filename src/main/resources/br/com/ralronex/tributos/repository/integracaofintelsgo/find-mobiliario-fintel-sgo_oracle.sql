-- Fintel SGO integration, cadastros mobiliarios (Oracle): one row per cadastro mobiliario, with
-- the cadastro geral, owner, address, associated cadastro imobiliario, licence (alvara) and
-- activity data, and JSON arrays in text with these lower-case keys: atividades (tipocadastro,
-- cadastrogeral, atividade, desc_atividade, atividadeprincipal); cnaes (tipocadastro,
-- cadastrogeral, codigo, desc_cnae, cnaeprincipal, inativo, graurisco). Columns with no source in
-- the database come back null. The placeholder receives extra conditions on tcg
-- (tribcadastrogeral).
select
       to_char(mob.dataalvara, 'YYYY-MM-DD') as DataAlvara,
       mob.supersimples as SuperSimples,
       mob.substituicaotributaria as SubstituicaoTributaria,
       mob.dispensanotafiscal as DispensaNotaFiscal,
       cast(null as varchar2(1)) as TipoOperacao,
       cast(null as varchar2(1)) as IdNotificacaoFiscalizacao,
       tcg.tipocadastro as TipoCadastro,
       tcg.cadastrogeral as CadastroGeral,
       mob.pessoamobiliario as PessoaMobiliario,
       p.cnpj_cpf as CnpjCpf,
       p.nome as Nome,
       cast(null as varchar2(1)) as Estimado,
       cast(null as varchar2(1)) as Municipio,
       cast(null as varchar2(1)) as Arbit,
       cast(null as varchar2(1)) as Arbit2,
       cast(null as varchar2(1)) as Arbit3,
       tl.tipologradouro as TipoLogradouro,
       lg.descricao as Logradouro,
       tcg.numero as Numero,
       tcg.complemento as ComplementoCadGeral,
       b.descricao as Bairro,
       cid.descricao as Cidade,
       cid.unidadefederacao as Uf,
       tcg.cep as Cep,
       cast(null as varchar2(1)) as CodigoCgcm,
       ci.inscricaocadastral as InscricaoCadastral,
       st.setor as ZonaInsc,
       ci.quadra_inscricaocadastral as QuadraInsc,
       to_char(tcg.datainclusao, 'YYYY-MM-DD') as DataInsc,
       cast(null as varchar2(1)) as TaxaLocalizacao,
       mob.areautilizada as AreaUtilizada,
       cast(null as varchar2(1)) as CodigoBombeiro,
       mob.areabombeiro as AreaBombeiro,
       cast(null as varchar2(1)) as QtdAptos,
       mob.qtdefuncionario as NumEmpregados,
       cast(null as varchar2(1)) as QualiSuper,
       cast(null as varchar2(1)) as QualiTec,
       cast(null as varchar2(1)) as ComAmb,
       cast(null as varchar2(1)) as QtdComAmb,
       cast(null as varchar2(1)) as OcupSolo,
       cast(null as varchar2(1)) as QtdOcupSolo,
       (select count(*) from tribcontratosocial cs join tribcontratosocialpessoa csp on csp.tribcontratosocial_idkey = cs.idkey where cs.tribcadastromobiliario_idkey = tcg.idkey and coalesce(cs.excluido, 0) = 0 and coalesce(csp.ativo, 1) = 1) as NumSocios,
       (select max(s.situacaomobiliario) from tribmobiliariosituacao s where s.tribcadastrogeral_idkey = tcg.idkey and s.atual = 'S') as SituacaoEstabelecimento,
       mob.numeroalvara as NumeroAlvara,
       to_char(mob.datavalidadealvara, 'YYYY-MM-DD') as DataValidadeAlvara,
       to_char(mob.dataabertura, 'YYYY-MM-DD') as DataAbertura,
       to_char(mob.dataencerramento, 'YYYY-MM-DD') as DataEncerramento,
       mob.protocolo as ProtocoloAbertura,
       cast(null as varchar2(1)) as DataProtocoloAbertura,
       to_char(mob.dataauditoriainicio, 'YYYY-MM-DD') as DataAuditoriaInicio,
       to_char(mob.dataauditoriafim, 'YYYY-MM-DD') as DataAuditoriaFim,
       to_char(mob.datahomologacao, 'YYYY-MM-DD') as DataHomologacao,
       cast(null as varchar2(1)) as CodigoFiscal,
       cast(null as varchar2(1)) as NomeFiscal,
       cast(null as varchar2(1)) as Notificacao,
       cast(null as varchar2(1)) as AnoNotificacao,
       cast(null as varchar2(1)) as IdAutoInfracaoFiscal,
       cast(null as varchar2(1)) as EmiteNotaFiscal,
       mob.cmcresponsavel as CmcResponsavel,
       cp.email as Email,
       mob.telefone as Telefone,
       to_char(tcg.dataalteracao, 'YYYY-MM-DD') as DataAlteracao,
       cast(null as varchar2(1)) as Atividade1,
       cast(null as varchar2(1)) as Atividade2,
       cast(null as varchar2(1)) as Atividade3,
       cast(null as varchar2(1)) as Atividade4,
       cast(null as varchar2(1)) as CodigoIss1,
       cast(null as varchar2(1)) as CodigoIss2,
       cast(null as varchar2(1)) as CodigoIss3,
       tcg.exclusaologica as ExclusaoLogica,
       mob.atividadeprincipal as AtividadePrincipal,
       mob.observacaoalvara as ObservacaoAlvara,
       mob.tipocadastroimobiliario as TipoCadastroImobiliario,
       mob.cadastrogeralimobiliario as CadastroGeralImobiliario,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'atividade' value ma.atividade,
                                         'desc_atividade' value a.descricao,
                                         'atividadeprincipal' value case when ma.atividadeprincipal = 1 then 'S' else 'N' end)
                             order by ma.atividade returning clob)
          from tribmobiliarioatividade ma
          left join tribatividade a
            on a.atividade = ma.atividade
         where ma.tribcadastromobiliario_idkey = tcg.idkey) as atividades,
       (select json_arrayagg(json_object('tipocadastro' value tcg.tipocadastro,
                                         'cadastrogeral' value tcg.cadastrogeral,
                                         'codigo' value cn.codigo,
                                         'desc_cnae' value cn.descricao,
                                         'cnaeprincipal' value mc.cnaeprincipal,
                                         'inativo' value cn.inativo,
                                         'graurisco' value cn.graurisco)
                             order by cn.codigo returning clob)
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
