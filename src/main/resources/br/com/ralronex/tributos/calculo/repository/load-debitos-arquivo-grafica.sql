-- Print-shop file (arquivo para grafica): the items of print lot :idcalculoloteimpressao, one row
-- per item, with the debit (divida, subdivida, number of parcels, total value), the cadastro
-- (inscription parts, areas, loteamento, values of the calculation), the owner, the
-- correspondence and location addresses, whether the cadastro has parcels in divida ativa and the
-- frontage sizes (generic frontages when :utilizatestadagenerica is S). Placeholders, in order:
-- the select of the carne revenues (receita##valor##descricao##apelido) correlated to the alias d
-- (tribdebito), and the extra campoVariavel columns (each starting with a comma) over the aliases
-- cg, ci, cm, cid and the tables bairro and logradouro.
select item.id                                            as iditemloteimpressao,
       cg.tipocadastro                                    as tipocadastro,
       cg.cadastrogeral                                   as cadastrogeral,
       guia.descricao                                     as descricaodivida,
       d.guiarecolhimento                                 as divida,
       d.subdivida                                        as subdivida,
       d.numeroparcela                                    as numeroparcela,
       ci.quadricula_inscricaocadastral                   as quadricula,
       ci.distrito_inscricaocadastral                     as distrito,
       setor.setor                                        as setor,
       ci.quadra_inscricaocadastral                       as quadra,
       ci.lote_inscricaocadastral                         as lote,
       ci.unidade_inscricaocadastral                      as unidade,
       case when exists (select 1
                           from tribdebitoparcela da
                          where da.tipocadastro = cg.tipocadastro
                            and da.cadastrogeral = cg.cadastrogeral
                            and da.situacaolegal = 1) then 1 else 0 end as constadebitodividaativa,
       cg.enderecocorrespondencia                         as enderecocorrespondencia,
       cg.numerocorrespondencia                           as numerocorrespondencia,
       cg.complementocorrespondencia                      as complementocorrespondencia,
       cg.bairrocorrespondencia                           as bairrocorrespondencia,
       cg.cidadeufcorrespondencia                         as cidadeufcorrespondencia,
       cg.cepcorrespondencia                              as cepcorrespondencia,
       cg.ufcorrespondencia                               as ufcorrespondencia,
       p.nome                                             as nomepessoa,
       p.cnpj_cpf                                         as cpfcnpj,
       p.tipopessoa                                       as tipopessoa,
       cast(p.pessoa as varchar)                          as codigopessoa,
       ci.facequadra                                      as facequadra,
       tl.sigla                                           as tipologradourolocalizacao,
       logradouro.descricao                               as logradourolocalizacao,
       cg.numero                                          as numerolocalizacao,
       cg.complemento                                     as complementolocalizacao,
       bairro.descricao                                   as bairrolocalizacao,
       ci.quadra_descr                                    as quadrafiscalizacao,
       ci.lote_descr                                      as lotefiscalizacao,
       ci.complementolote                                 as complementolote,
       cast(cg.cep as varchar)                            as ceplocalizacao,
       cast(null as varchar)                              as observacaocadastro,
       ci.arealote                                        as arealote,
       ci.areatotalconstruida                             as areatotalconstruida,
       (select max(r.valorvenalterritorial)
          from calculoresultado r
         where r.calculocadastro = cc.id)                 as valorvenalterritorial,
       (select max(r.valorvenalpredial)
          from calculoresultado r
         where r.calculocadastro = cc.id)                 as valorvenalpredial,
       case when :utilizatestadagenerica = 'S'
            then (select sum(g.tamanho)
                    from tribimobiliariotestadagenerica g
                   where g.tribcadastroimobiliario_idkey = cg.idkey)
            else (select sum(t.tamanhotestada)
                    from tribimobiliariotestada t
                   where t.tribcadastrogeral_idkey = cg.idkey) end as somatestadas,
       case when :utilizatestadagenerica = 'S'
            then (select max(g.tamanho)
                    from tribimobiliariotestadagenerica g
                   where g.tribcadastroimobiliario_idkey = cg.idkey
                     and g.principal = 'S')
            else (select max(t.tamanhotestada)
                    from tribimobiliariotestada t
                   where t.tribcadastrogeral_idkey = cg.idkey
                     and t.principal = 'S') end           as tamanhotestadaprincipal,
       cc.aliquota                                        as aliquota,
       cast(loteamento.loteamento as varchar)             as loteamento,
       loteamento.descricao                               as descricaoloteamento,
       ci.areatotalinscricao                              as areatotalinscricao,
       cast(null as varchar)                              as codigopessoacompromissario,
       cast(null as varchar)                              as nomepessoacompromissario,
       cast(null as varchar)                              as cpfcnpjcompromissario,
       cast(null as varchar)                              as tipopessoacompromissario,
       (select sum(tdr.valorreceita)
          from tribdebitoreceita tdr
         where tdr.entidade = d.entidade
           and tdr.exercicio = d.exercicio
           and tdr.tipocadastro = d.tipocadastro
           and tdr.cadastrogeral = d.cadastrogeral
           and tdr.guiarecolhimento = d.guiarecolhimento
           and tdr.subdivida = d.subdivida)               as valortotaldebito,
       ( %s )                                             as tributoscarne
       %s
  from calculoloteimpressaoitem item
  join calculocadastro cc
    on cc.id = item.idcalculocadastro
  join tribcadastrogeral cg
    on cg.idkey = cc.cadastro
  left join tribdebito d
    on d.iddebito = cc.iddebito
  left join tribguiarecolhimento guia
    on guia.entidade = d.entidade
   and guia.exercicio = d.exercicio
   and guia.guiarecolhimento = d.guiarecolhimento
  left join tribcadastroimobiliario ci
    on ci.tribcadastrogeral_idkey = cg.idkey
  left join tribcadastromobiliario cm
    on cm.tribcadastrogeral_idkey = cg.idkey
  left join tribsetor setor
    on setor.idkey = ci.tribsetor_idkey
  left join tribloteamento loteamento
    on loteamento.idkey = ci.tribloteamento_idkey
  left join pessoa p
    on p.pessoa = cg.pessoa
  left join cidade cid
    on cid.cidade = cg.cidade
  left join bairro bairro
    on bairro.idkey = cg.bairro_idkey
  left join logradouro logradouro
    on logradouro.idkey = cg.logradouro_idkey
  left join tipologradouro tl
    on tl.tipologradouro = logradouro.tipologradouro
 where item.idcalculoloteimpressao = :idcalculoloteimpressao
 order by item.ordem, item.id
