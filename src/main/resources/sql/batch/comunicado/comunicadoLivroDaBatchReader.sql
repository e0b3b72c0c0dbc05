-- Cadastros inscritos num livro de dívida ativa (entidade, exercício e livro do job) para a geração
-- de comunicados: um registro por cadastro/contribuinte do livro com os valores somados dos
-- seus registros (triblivroregistro).
-- O leitor acrescenta (opcionalmente) "and not exists (...)" sobre tcg e depois o "group by ... order
-- by" (tlr.entidade/exercicio/livro/pessoacontribuinte/nomecontribuinte/tipocadastro/cadastrogeral,
-- tcg.idkey, td.iddebito), por isso o texto termina dentro do WHERE. td é o primeiro débito (menor
-- iddebito) das parcelas do cadastro inscritas no livro, um só por cadastro.
select tlr.livro                                 as id,
       tcg.idkey                                 as idCadastro,
       tlr.tipocadastro                          as tipocadastro,
       tlr.cadastrogeral                         as cadastrogeral,
       tlr.pessoacontribuinte                    as codigoPessoa,
       tlr.nomecontribuinte                      as nomePessoa,
       coalesce(sum(tlr.valorprincipal), 0)      as valorPrincipal,
       coalesce(sum(tlr.valorjuros), 0)          as valorJuros,
       coalesce(sum(tlr.valormulta), 0)          as valorMulta,
       coalesce(sum(tlr.valorcorrecao), 0)       as valorCorrecao
  from triblivroregistro tlr
  join tribcadastrogeral tcg
    on tcg.tipocadastro = tlr.tipocadastro
   and tcg.cadastrogeral = tlr.cadastrogeral
  left join lateral (select min(d.iddebito) as iddebito
                       from triblivroregistro reg
                       join triblivroparcelareceita lpr
                         on lpr.entidade = reg.entidade
                        and lpr.exercicio = reg.exercicio
                        and lpr.livro = reg.livro
                        and lpr.sequencia = reg.sequencia
                       join tribdebitoparcelareceita dpr
                         on dpr.iddebitoparcelareceita = lpr.iddebitoparcelareceita
                       join tribdebito d
                         on d.entidade = dpr.entidade
                        and d.exercicio = dpr.exercicio
                        and d.tipocadastro = dpr.tipocadastro
                        and d.cadastrogeral = dpr.cadastrogeral
                        and d.guiarecolhimento = dpr.guiarecolhimento
                        and d.subdivida = dpr.subdivida
                      where reg.entidade = tlr.entidade
                        and reg.exercicio = tlr.exercicio
                        and reg.livro = tlr.livro
                        and reg.tipocadastro = tlr.tipocadastro
                        and reg.cadastrogeral = tlr.cadastrogeral) td
    on true
 where tlr.entidade = %d
   and tlr.exercicio = %d
   and tlr.livro = %d
