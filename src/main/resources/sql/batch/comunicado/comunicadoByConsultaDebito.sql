-- Cadastros de uma consulta de débitos (consultadebito.id, o parâmetro do job) para a geração de
-- comunicados: um registro por cadastro/contribuinte com os valores somados dos itens da consulta.
-- O leitor acrescenta (opcionalmente) "and not exists (...)" sobre tcg e depois o "group by"
-- (consultadebito.id, consultadebitoitem.tipocadastro/cadastrogeral/pessoa, tcg.idkey, td.iddebito,
-- pessoa.nome), por isso o texto termina dentro do WHERE. td é o primeiro débito (menor iddebito) do
-- cadastro entre os itens da consulta, um só por cadastro, para o agrupamento não repetir o cadastro.
select consultadebito.id                               as id,
       tcg.idkey                                       as idCadastro,
       consultadebitoitem.tipocadastro                 as tipocadastro,
       consultadebitoitem.cadastrogeral               as cadastrogeral,
       consultadebitoitem.pessoa                       as codigoPessoa,
       pessoa.nome                                     as nomePessoa,
       coalesce(sum(consultadebitoitem.valor), 0)         as valorPrincipal,
       coalesce(sum(consultadebitoitem.valorjuros), 0)    as valorJuros,
       coalesce(sum(consultadebitoitem.valormulta), 0)    as valorMulta,
       coalesce(sum(consultadebitoitem.valorcorrecao), 0) as valorCorrecao
  from consultadebito
  join consultadebitoitem
    on consultadebitoitem.idconsultadebito = consultadebito.id
  join tribcadastrogeral tcg
    on tcg.tipocadastro = consultadebitoitem.tipocadastro
   and tcg.cadastrogeral = consultadebitoitem.cadastrogeral
  left join pessoa
    on pessoa.pessoa = consultadebitoitem.pessoa
  left join lateral (select min(d.iddebito) as iddebito
                       from consultadebitoitem item
                       join tribdebitoreceita dr
                         on dr.iddebitoreceita = item.iddebitotributo
                       join tribdebito d
                         on d.entidade = dr.entidade
                        and d.exercicio = dr.exercicio
                        and d.tipocadastro = dr.tipocadastro
                        and d.cadastrogeral = dr.cadastrogeral
                        and d.guiarecolhimento = dr.guiarecolhimento
                        and d.subdivida = dr.subdivida
                      where item.idconsultadebito = consultadebito.id
                        and item.tipocadastro = consultadebitoitem.tipocadastro
                        and item.cadastrogeral = consultadebitoitem.cadastrogeral) td
    on true
 where consultadebito.id = %d
