-- Cálculo: cadastros imobiliários (não excluídos) do filtro, um registro por cadastro e segmento, com os
-- dados do cadastro (ci_), do cadastro geral (cg_), da situação atual (sit_), das áreas verdes (av_), das
-- testadas (it_, testada principal lt_ e seus valores do exercício :exercicio lte_), da testada genérica
-- principal (itg_) e do segmento (seg_, situação sitseg_, tipo tiposeg_). Colunas lidas por
-- CadastroImobiliarioCalculoDTORowMapper. O marcador de formato recebe o filtro do chamador sobre os
-- apelidos cadastrogeral e segmento.
select ci.tribcadastrogeral_idkey                      as ci_tribcadastrogeral_idkey,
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
       segmento.idkey                                  as seg_id,
       segmento.principal                              as seg_principal,
       segmento.sequencia                              as seg_sequencia,
       segmento.tiposegmento                           as seg_tiposegmento,
       segmento.areaconstruida                         as seg_areaconstruida,
       segmento.areacoberta                            as seg_areacoberta,
       segmento.areadescoberta                         as seg_areadescoberta,
       situacaosegmento.lancaimposto                   as sitseg_lancaimposto,
       situacaosegmento.situacaoregular                as sitseg_situacaoregular,
       tiposegmento.descricao                          as tiposeg_descricao,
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
  from tribcadastrogeral cadastrogeral
  join tribcadastroimobiliario ci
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
  left join tribimobiliariosegmento segmento
    on segmento.tribcadastroimobiliario_idkey = ci.tribcadastrogeral_idkey
  left join tribsituacaosegmento situacaosegmento
    on situacaosegmento.idsituacaosegmento = segmento.idsituacaosegmento
  left join tribtiposegmento tiposegmento
    on tiposegmento.tiposegmento = segmento.tiposegmento
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and (%s)
 order by cadastrogeral.idkey, segmento.sequencia
