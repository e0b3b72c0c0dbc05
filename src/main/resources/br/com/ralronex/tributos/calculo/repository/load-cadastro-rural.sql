-- Cadastros rurais for the calculation: one row per cadastro rural (not logically excluded)
-- matched by the filter, with its cadastro geral data. The placeholder receives the caller's
-- filter over the alias cadastrogeral (tribcadastrogeral).
select cadastrogeral.idkey                         as id,
       cadastrogeral.tipocadastro                  as cr_tipocadastro,
       cadastrogeral.cadastrogeral                 as cr_cadastrogeral,
       cadastrogeral.pessoa                        as cg_pessoa,
       cadastrogeral.logradouro_idkey              as cg_logradouro,
       cadastrogeral.numero                        as cg_numero,
       cadastrogeral.englobado                     as cg_englobado,
       cadastrogeral.complemento                   as cg_complemento,
       cadastrogeral.cidade                        as cg_cidade,
       cadastrogeral.bairro_idkey                  as cg_bairro,
       cr.lote                                     as cr_lote,
       cr.matricula                                as cr_matricula,
       cr.oficio                                   as cr_oficio,
       cadastrogeral.cep                           as cg_cep,
       cadastrogeral.correspondencialocal          as cg_correspondencialocal,
       cadastrogeral.datainclusao                  as cg_datainclusao,
       cadastrogeral.dataalteracao                 as cg_dataalteracao,
       cast(null as bigint)                        as cg_tipocadastroanterior,
       cadastrogeral.cadastrogeralanterior         as cg_cadastrogeralanterior,
       cadastrogeral.enderecocorrespondencia       as cg_enderecocorrespondencia,
       cadastrogeral.numerocorrespondencia         as cg_numerocorrespondecia,
       cadastrogeral.complementocorrespondencia    as cg_complementocorrespondencia,
       cadastrogeral.cidadeufcorrespondencia       as cg_cidadeufcorrespondencia,
       cadastrogeral.cepcorrespondencia            as cg_cepcorrespondencia,
       cadastrogeral.bairrocorrespondencia         as cg_bairrocorrespondencia,
       cadastrogeral.enderecoentregacarneanual     as cg_enderecoentregacarneanual,
       cadastrogeral.ufcorrespondencia             as cg_ufcorrespondencia,
       cr.numeroimovelreceita                      as cr_numeroimovelreceita,
       cr.codigoincra                              as cr_numeroincra,
       cr.areatotal                                as cr_areatotal,
       cr.areatotalconstruida                      as cr_areatotalconstruida,
       cr.areaarrendada                            as cr_areaarrendada,
       cr.areacultivo                              as cr_areacultivo,
       cr.areapasto                                as cr_areapasto,
       cr.valorterreno                             as cr_valorterreno,
       cr.quantidadealqueires                      as cr_quantidadealqueires,
       cr.quantidadehectares                       as cr_quantidadehectares,
       cr.resideimovel                             as cr_resideimovel,
       cr.dataaquisicao                            as cr_dataaquisicao
  from tribcadastrogeral cadastrogeral
  join tribcadastrorural cr
    on cr.tribcadastrogeral_idkey = cadastrogeral.idkey
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and (%s)
 order by cadastrogeral.idkey
