-- Construction project calculation: the items of the projects matched by the filter (aliases
-- projeto, projetoitem, tributilizacao), one row per item, with the project (projeto_), the
-- project it replaces (projetosubstituido_, the value of its debits of divida :dividacalculo and,
-- from the first placeholder, the list of its debt guides), the item (item_, utilizacao_), the
-- areas of the matching item of the replaced project (itemsubstituido_) and the data of the
-- project's cadastro imobiliario with the same ci_, cg_, sit_, av_, it_, itg_, lt_ and lte_ columns
-- as load-cadastro-imobiliario.sql (exercicio :exercicio). Read by ProjetoCalculoDTORowMapper.
-- Placeholders, in order: the replaced-project debt guides subquery, the caller's filter.
select projeto.entidade                                as projeto_entidade,
       projeto.exercicio                               as projeto_exercicio,
       projeto.projeto                                 as projeto_projeto,
       cast(projeto.projetosubstituido as varchar)     as projeto_projetosubstituido,
       projeto.tipoprojeto                             as projeto_tipoprojeto,
       projeto.area                                    as projeto_area,
       projeto.tipoobra                                as projeto_tipoObra,
       projetosubstituido.exercicio                    as projetosubstituido_exercicio,
       projetosubstituido.projeto                      as projetosubstituido_projeto,
       projetosubstituido.tipoprojeto                  as projetosubstituido_tipoprojeto,
       projetosubstituido.area                         as projetosubstituido_area,
       projetosubstituido.tipoobra                     as projetosubstituido_tipoobra,
       (select sum(tdr.valorreceita)
          from tribprojetodebito pds
          join tribdebitoreceita tdr
            on tdr.entidade = pds.entidade
           and tdr.exercicio = pds.exerciciodebito
           and tdr.tipocadastro = pds.tipocadastro
           and tdr.cadastrogeral = pds.cadastrogeral
           and tdr.guiarecolhimento = pds.guiarecolhimento
           and tdr.subdivida = pds.subdivida
         where pds.entidade = projeto.entidade
           and pds.exercicioprojeto = projeto.exercicioprojetosubstituido
           and pds.projeto = projeto.projetosubstituido
           and pds.guiarecolhimento = :dividacalculo)  as valordividacalculo_projetosubstituido,
       %s,
       projetoitem.projetoitem                         as item_id,
       projetoitem.area                                as item_areatotal,
       projetoitem.areacoberta                         as item_areacoberta,
       projetoitem.areadescoberta                      as item_areadescoberta,
       projetoitem.tiposegmento                        as item_tipoedificacao,
       projetoitem.utilizacao                          as item_utilizacao,
       projetoitem.categoria                           as item_categoriasisobra,
       projetoitem.destinacao                          as item_destinacaosisobra,
       projetoitem.tipoobra                            as item_tipoobra,
       projetoitem.tipoconstrucao                      as item_tipoconstrucao,
       projetoitem.itemconstrucaocivil                 as item_itemconstrucaocivil,
       itemconstrucaocivil.tipoitemconstrucaocivil     as item_tipoitemconstrucaocivil,
       tributilizacao.calculoporutilizacao             as utilizacao_calculoporutilizacao,
       itemsubstituido.areatotal                       as itemsubstituido_areatotal,
       itemsubstituido.areacoberta                     as itemsubstituido_areacoberta,
       itemsubstituido.areadescoberta                  as itemsubstituido_areadescoberta,
       ci.tribcadastrogeral_idkey                      as ci_tribcadastrogeral_idkey,
       cadastrogeral.tipocadastro                      as ci_tipocadastro,
       cadastrogeral.cadastrogeral                     as ci_cadastrogeral,
       ci.areatotalconstruida                          as ci_areatotalconstruida,
       (select count(*)
          from tribimobiliariosegmento s
         where s.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey) as quantidadeConstrucoes,
       ci.inscricaocadastral                           as ci_inscricaocadastral,
       ci.inscricaocadastralanterior                   as ci_inscricaocadastralanterior,
       ci.quadra_inscricaocadastral                    as ci_quadra_inscricaocadastral,
       ci.lote_inscricaocadastral                      as ci_lote_inscricaocadastral,
       ci.distrito_inscricaocadastral                  as ci_distrito_inscricaocadastral,
       setor.setor                                     as ci_setor_inscricaocadastral,
       ci.unidade_inscricaocadastral                   as ci_unidade_inscricaocadastral,
       ci.distrito_descr                               as ci_distrito_descr,
       ci.setor_descr                                  as ci_setor_descr,
       ci.quadra_descr                                 as ci_quadra_descr,
       ci.lote_descr                                   as ci_lote_descr,
       ci.unidade_descr                                as ci_unidade_descr,
       ci.imobiliaria                                  as ci_imobiliaria,
       condominio.condominio                           as ci_condominio,
       condominioareas.arealote                        as ci_areaterreno_condominio,
       condominioareas.areaconstruida                  as ci_areaconstruida_condominio,
       condominioareas.areaprivativa                   as ci_areaprivativa_condominio,
       condominioareas.areacomum                       as ci_areacomum_condominio,
       loteamento.loteamento                           as ci_loteamento,
       ci.arealote                                     as ci_arealote,
       ci.profundidademedia                            as ci_profundidademedia,
       ci.matricula                                    as ci_matricula,
       ci.cartorio                                     as ci_cartorio,
       ci.datamatricula                                as ci_datamatricula,
       ci.facequadra                                   as ci_facequadra,
       ci.areaunidadeconstruida                        as ci_areaunidadeconstruida,
       ci.areautillote                                 as ci_areautillote,
       ci.areaprivativa                                as ci_areaprivativa,
       ci.areacomum                                    as ci_areacomum,
       ci.complementolote                              as ci_complementolote,
       ci.tipoimovel                                   as ci_tipoimovel,
       ci.tipolote                                     as ci_tipolote,
       ci.quadricula_inscricaocadastral                as ci_quadricula_inscricao,
       ci.numeroincra                                  as ci_numeroincra,
       ci.situacaodesapropriado                        as ci_situacaodesapropriado,
       ci.quadricula_descri                            as ci_quadricula_descri,
       ci.areatotalinscricao                           as ci_areatotalinscricao,
       ci.anoaliquotaprogressiva                       as ci_anoaliquotaprogressiva,
       (select cb.percentualbonificacao
          from tribcalcbonifcadastro cb
          join tribcalcbonifcotaunica cbc
            on cbc.idkey = cb.calculoid
         where cb.tipocadastro = cadastrogeral.tipocadastro
           and cb.cadastrogeral = cadastrogeral.cadastrogeral
           and cbc.exercicio = :exercicio
           and cb.status = 'CALCULADO'
         order by cbc.datacalculo desc, cb.idkey desc
         limit 1)                                      as ci_percentualbonificacao,
       cadastrogeral.pessoa                            as cg_pessoa,
       logradouro.logradouro                           as cg_logradouro,
       cadastrogeral.numero                            as cg_numero,
       cadastrogeral.englobado                         as cg_englobado,
       cadastrogeral.complemento                       as cg_complemento,
       cadastrogeral.suspensoemissao                   as cg_suspensoemissao,
       cadastrogeral.cidade                            as cg_cidade,
       bairro.bairro                                   as cg_bairro,
       cadastrogeral.correspondencialocal              as cg_correspondencialocal,
       cadastrogeral.datainclusao                      as cg_datainclusao,
       cadastrogeral.dataalteracao                     as cg_dataalteracao,
       cadastrogeral.cep                               as cg_cep,
       cast(null as bigint)                            as cg_tipocadastroanterior,
       cadastrogeral.cadastrogeralanterior             as cg_cadastrogeralanterior,
       cadastrogeral.enderecocorrespondencia           as cg_enderecocorrespondencia,
       cadastrogeral.numerocorrespondencia             as cg_numerocorrespondencia,
       cadastrogeral.complementocorrespondencia        as cg_complementocorrespondencia,
       cadastrogeral.cidadeufcorrespondencia           as cg_cidadeufcorrespondencia,
       cadastrogeral.cepcorrespondencia                as cg_cepcorrespondencia,
       cadastrogeral.bairrocorrespondencia             as cg_bairrocorrespondencia,
       cadastrogeral.enderecoentregacarneanual         as cg_enderecoentregacarneanual,
       cadastrogeral.ufcorrespondencia                 as cg_ufcorrespondencia,
       situacao.situacaoimobiliario                    as sit_situacaoimobiliario,
       situacaoimob.tiposituacaoimobiliario            as sit_tiposituacaoimobiliario,
       (select count(*)
          from tribimobiliariocaucao caucao
         where caucao.tipocadastro = cadastrogeral.tipocadastro
           and caucao.cadastrogeral = cadastrogeral.cadastrogeral
           and coalesce(caucao.liberado, 'N') = 'N')  as sit_existecaucao,
       areaverde.area                                  as av_area,
       areaverde.areanaoconsiderada                    as av_areanaoconsiderada,
       testadas.mediavalortestadas                     as it_mediavalortestadas,
       testadas.testadaprincipal                       as it_testadaprincipal,
       testadas.somatestada                            as it_somatestada,
       testadas.maiorvalormetrotestada                 as it_maiorvalormetrotestada,
       testadasgenericas.tamanhomaiortestada           as itg_tamanhomaiortestada,
       testadasgenericas.tamanhomenortestada           as itg_tamanhomenortestada,
       itg.codigotestadagenerica                       as itg_codigotestadagenerica,
       logradourogenerica.cidade                       as itg_cidade,
       logradourogenerica.logradouro                   as itg_logradouro,
       itg.tamanho                                     as itg_tamanho,
       itg.profundidade                                as itg_profundidade,
       itg.face                                        as itg_face,
       coalesce(itge.valorm2, itg.valorm2)             as itg_valorm2,
       itg.numero                                      as itg_numero,
       lt.idlogradourotestada                          as lt_idlogradourotestada,
       lt.distrito                                     as lt_distrito,
       lt.setor                                        as lt_setor,
       logradourotestada.cidade                        as lt_cidade,
       logradourotestada.logradouro                    as lt_logradouro,
       lt.quadra                                       as lt_quadra,
       lt.facequadra                                   as lt_facequadra,
       lt.lado                                         as lt_lado,
       lt.quadraoposta                                 as lt_quadraoposta,
       lt.quadricula                                   as lt_quadricula,
       lte.exercicio                                   as lte_exercicio,
       lte.largurarua                                  as lte_largurarua,
       lte.valorterreno                                as lte_valorterreno,
       lte.valorterrenoitbi                            as lte_valorterrenoitbi,
       lte.valorterrenooutro                           as lte_valorterrenooutro
  from tribprojeto projeto
  join tribprojetoitem projetoitem
    on projetoitem.entidade = projeto.entidade
   and projetoitem.exercicio = projeto.exercicio
   and projetoitem.projeto = projeto.projeto
  left join tributilizacao tributilizacao
    on tributilizacao.utilizacao = projetoitem.utilizacao
  left join tribitemconstrucaocivil itemconstrucaocivil
    on itemconstrucaocivil.itemconstrucaocivil = projetoitem.itemconstrucaocivil
  left join tribprojeto projetosubstituido
    on projetosubstituido.entidade = projeto.entidade
   and projetosubstituido.exercicio = projeto.exercicioprojetosubstituido
   and projetosubstituido.projeto = projeto.projetosubstituido
  left join lateral (select sum(si.area)           as areatotal,
                            sum(si.areacoberta)    as areacoberta,
                            sum(si.areadescoberta) as areadescoberta
                       from tribprojetoitem si
                      where si.entidade = projetosubstituido.entidade
                        and si.exercicio = projetosubstituido.exercicio
                        and si.projeto = projetosubstituido.projeto
                        and si.itemconstrucaocivil = projetoitem.itemconstrucaocivil
                        and coalesce(si.utilizacao, 0) = coalesce(projetoitem.utilizacao, 0)) itemsubstituido
    on projetosubstituido.projeto is not null
  left join tribcadastrogeral cadastrogeral
    on cadastrogeral.tipocadastro = projeto.tipocadastro
   and cadastrogeral.cadastrogeral = projeto.cadastrogeral
  left join tribcadastroimobiliario ci
    on ci.tribcadastrogeral_idkey = cadastrogeral.idkey
  left join tribsetor setor
    on setor.idkey = ci.tribsetor_idkey
  left join tribcondominio condominio
    on condominio.idkey = ci.tribcondominio_idkey
  left join lateral (select sum(u.arealote)            as arealote,
                            sum(u.areatotalconstruida) as areaconstruida,
                            sum(u.areaprivativa)       as areaprivativa,
                            sum(u.areacomum)           as areacomum
                       from tribcadastroimobiliario u
                      where u.tribcondominio_idkey = ci.tribcondominio_idkey) condominioareas
    on ci.tribcondominio_idkey is not null
  left join tribloteamento loteamento
    on loteamento.idkey = ci.tribloteamento_idkey
  left join logradouro logradouro
    on logradouro.idkey = cadastrogeral.logradouro_idkey
  left join bairro bairro
    on bairro.idkey = cadastrogeral.bairro_idkey
  left join tribimobiliariosituacao situacao
    on situacao.tribcadastrogeral_idkey = cadastrogeral.idkey
   and situacao.atual = 'S'
  left join tribsituacaoimobiliario situacaoimob
    on situacaoimob.situacaoimobiliario = situacao.situacaoimobiliario
  left join lateral (select sum(case when coalesce(av.consideraparacalculo, 'S') = 'S' then av.area else 0 end) as area,
                            sum(case when coalesce(av.consideraparacalculo, 'S') = 'N' then av.area else 0 end) as areanaoconsiderada
                       from tribimobiliarioareaverde av
                      where av.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey) areaverde
    on true
  left join lateral (select avg(te.valorterreno)                                         as mediavalortestadas,
                            max(case when t.principal = 'S' then t.tamanhotestada end)    as testadaprincipal,
                            sum(t.tamanhotestada)                                        as somatestada,
                            max(te.valorterreno)                                         as maiorvalormetrotestada
                       from tribimobiliariotestada t
                       left join triblogradourotestadaexercicio te
                         on te.idlogradourotestada = t.idlogradourotestada
                        and te.exercicio = :exercicio
                      where t.tribcadastrogeral_idkey = cadastrogeral.idkey) testadas
    on true
  left join lateral (select max(g.tamanho) as tamanhomaiortestada,
                            min(g.tamanho) as tamanhomenortestada
                       from tribimobiliariotestadagenerica g
                      where g.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey) testadasgenericas
    on true
  left join tribimobiliariotestadagenerica itg
    on itg.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey
   and itg.principal = 'S'
  left join logradouro logradourogenerica
    on logradourogenerica.idkey = itg.logradouro_idkey
  left join testadagenericaexercicio itge
    on itge.testadagenerica_idkey = itg.idkey
   and itge.exercicio = :exercicio
  left join tribimobiliariotestada testadaprincipal
    on testadaprincipal.tribcadastrogeral_idkey = cadastrogeral.idkey
   and testadaprincipal.principal = 'S'
  left join triblogradourotestada lt
    on lt.idlogradourotestada = testadaprincipal.idlogradourotestada
  left join logradouro logradourotestada
    on logradourotestada.idkey = lt.logradouro_idkey
  left join triblogradourotestadaexercicio lte
    on lte.idlogradourotestada = lt.idlogradourotestada
   and lte.exercicio = :exercicio
 where %s
 order by projeto.entidade, projeto.exercicio, projeto.projeto, projetoitem.projetoitem
