-- Cadastros mobiliarios for the calculation: one row per cadastro and each combination of its
-- atividades, CNAEs (valid on :data) and servicos (of exercicio :exercicio) that generate
-- lancamento, with the cadastro geral, current situacao, regime fiscal, horario especial,
-- tipo de pessoa and principal CBO. The placeholder receives the caller's filter over the alias
-- cadastrogeral (tribcadastrogeral). Columns with no source in the database come back null.
select cadastrogeral.idkey                          as id,
       cadastrogeral.tipocadastro                   as cm_tipocadastro,
       cadastrogeral.cadastrogeral                  as cm_cadastrogeral,
       mob.registrofederal                          as cm_registrofederal,
       mob.juntacomercial                           as cm_juntacomercial,
       mob.inscricaoestadual                        as cm_inscricaoestadual,
       mob.numeroregistro                           as cm_numeroregistro,
       mob.microempresa                             as cm_microempresa,
       mob.areautilizada                            as cm_areautilizada,
       mob.dataabertura                             as cm_dataabertura,
       mob.datavalidadealvara                       as cm_datavalidadealvara,
       mob.dataencerramento                         as cm_dataencerramento,
       mob.dataultimafiscalizacao                   as cm_dataultimafiscalizacao,
       mob.categoriamobiliario                      as cm_categoriamobiliario,
       mob.classificacaomobiliario                  as cm_classificacaomobiliario,
       mob.dataalvara                               as cm_dataalvara,
       mob.tipocadastroimobiliario                  as cm_tipocadastroimobiliario,
       mob.cadastrogeralimobiliario                 as cm_cadastrogeralimobiliario,
       mob.exercicioalvara                          as cm_exercicioalvara,
       mob.numeroalvara                             as cm_numeroalvara,
       mob.qtdefuncionario                          as cm_qtdefuncionario,
       mob.cmcresponsavel                           as cm_cmcresponsavel,
       mob.areapublicidade1                         as cm_areapublicidade1,
       mob.areapublicidade2                         as cm_areapublicidade2,
       mob.dataauditoriainicio                      as cm_dataauditoriainicio,
       mob.dataauditoriafim                         as cm_dataauditoriafim,
       mob.datahomologacao                          as cm_datahomologacao,
       cast(null as bigint)                         as cm_ramoatividade,
       mob.areabombeiro                             as cm_areabombeiro,
       mob.dispensanotafiscal                       as cm_dispensanotafiscal,
       mob.substituicaotributaria                   as cm_substituicaotributaria,
       mob.utilizacupomfiscal                       as cm_utilizacupomfiscal,
       mob.idnaturezajuridica                       as cm_idnaturezajuridica,
       mob.areapatio                                as cm_areapatio,
       mob.areaconstruida                           as cm_areaconstruida,
       cast(null as bigint)                         as cm_setorvistoria,
       cast(null as bigint)                         as cm_lotacaovistoria,
       cast(null as varchar)                        as cm_graurisco,
       cast(null as varchar)                        as cm_datainicioatividades,
       mob.pessoamobiliario                         as cm_pessoamobiliario,
       cadastrogeral.cidade                         as cg_cidade,
       cadastrogeral.bairro_idkey                   as cg_bairro,
       cadastrogeral.datainclusao                   as cg_datainclusao,
       cadastrogeral.dataalteracao                  as cg_dataalteracao,
       cast(null as varchar)                        as cg_vistoriado,
       case when cadastrogeral.visivelnfse then 'S' else 'N' end as cg_visivelnfse,
       sit.situacaomobiliario                       as sit_situacaomobiliario,
       tsit.tiposituacaomobiliario                  as sit_tiposituacaomobiliario,
       (select max(reg.idregimefiscal)
          from tribmobiliarioregimefiscal reg
         where reg.tribcadastrogeral_idkey = cadastrogeral.idkey
           and (reg.datainicio is null or reg.datainicio <= :data)
           and (reg.datafim is null or reg.datafim >= :data)) as reg_idregimefiscal,
       (select max(hora.horarioespecial)
          from tribmobiliariohorarioespecial hora
         where hora.tribcadastromobiliario_idkey = cadastrogeral.idkey) as hora_horarioespecial,
       p.tipopessoa                                 as p_tipopessoa,
       (select max(cbo.cbo)
          from tribmobiliariocbo mcbo
          join rhcbo cbo on cbo.sequenciacbo = mcbo.sequenciacbo
         where mcbo.tribcadastromobiliario_idkey = cadastrogeral.idkey
           and coalesce(mcbo.principal, 'N') = 'S') as cbo_cbo,
       atv.atividade                                as atv_atividade,
       cast(null as bigint)                         as atv_graurisco,
       (select count(*)
          from tribmobiliarioatividade a
         where a.tribcadastromobiliario_idkey = cadastrogeral.idkey
           and coalesce(a.gerarlancamento, true)) as atv_quantidade,
       mcnae.cnae                                   as cnae_cnae,
       mcnae.datainicio                             as cnae_datainicio,
       mcnae.datafim                                as cnae_datafim,
       cnaetotal.quantidade                         as cnae_quantidade,
       cnae.graurisco                               as cnae_graurisco,
       cnae.valorbasecalculo                        as cnae_valorbasecalculo,
       cnae.classificacaoatividade                  as cnae_classificacaoatividade,
       cnaetotal.maior_graurisco                    as cnae_maior_graurisco,
       cnaetotal.maior_valorbasecalculo             as cnae_maior_valorbasecalculo,
       cast(null as numeric)                        as cnae_possui_vigilanciasanitaria,
       serv.servico                                 as serv_servico,
       (select count(*)
          from tribmobiliarioservico s
          join tribservico ts on ts.idkey = s.tribservico_idkey
         where s.tribcadastromobiliario_idkey = cadastrogeral.idkey
           and ts.exercicio = :exercicio
           and coalesce(s.gerarlancamento, 'S') = 'S') as serv_quantidade,
       serv.aliquota                                as serv_aliquota,
       cast(null as numeric)                        as serv_aliquotahomologada,
       cast(null as varchar)                        as serv_basecalculo,
       cast(null as varchar)                        as serv_periodo,
       cast(null as varchar)                        as serv_tiposervico
  from tribcadastrogeral cadastrogeral
  join tribcadastromobiliario mob
    on mob.tribcadastrogeral_idkey = cadastrogeral.idkey
  left join pessoa p
    on p.pessoa = cadastrogeral.pessoa
  left join tribmobiliariosituacao sit
    on sit.tribcadastrogeral_idkey = cadastrogeral.idkey
   and sit.atual = 'S'
  left join tribsituacaomobiliario tsit
    on tsit.situacaomobiliario = sit.situacaomobiliario
  left join tribmobiliarioatividade atv
    on atv.tribcadastromobiliario_idkey = cadastrogeral.idkey
   and coalesce(atv.gerarlancamento, true)
  left join tribmobiliariocnae mcnae
    on mcnae.tribcadastromobiliario_idkey = cadastrogeral.idkey
   and coalesce(mcnae.gerarlancamento, 'S') = 'S'
   and (mcnae.datainicio is null or mcnae.datainicio <= :data)
   and (mcnae.datafim is null or mcnae.datafim >= :data)
  left join cnae
    on cnae.cnae = mcnae.cnae
  left join (select mc.tribcadastromobiliario_idkey,
                    count(*)               as quantidade,
                    max(c.graurisco)       as maior_graurisco,
                    max(c.valorbasecalculo) as maior_valorbasecalculo
               from tribmobiliariocnae mc
               join cnae c on c.cnae = mc.cnae
              where coalesce(mc.gerarlancamento, 'S') = 'S'
                and (mc.datainicio is null or mc.datainicio <= :data)
                and (mc.datafim is null or mc.datafim >= :data)
              group by mc.tribcadastromobiliario_idkey) cnaetotal
    on cnaetotal.tribcadastromobiliario_idkey = cadastrogeral.idkey
  left join (select ms.tribcadastromobiliario_idkey, ts.servico, ts.aliquota
               from tribmobiliarioservico ms
               join tribservico ts on ts.idkey = ms.tribservico_idkey
              where ts.exercicio = :exercicio
                and coalesce(ms.gerarlancamento, 'S') = 'S') serv
    on serv.tribcadastromobiliario_idkey = cadastrogeral.idkey
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and (%s)
 order by cadastrogeral.idkey
