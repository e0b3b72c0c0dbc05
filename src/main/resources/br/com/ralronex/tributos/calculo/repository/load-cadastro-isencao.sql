-- Isenções dos cadastros do filtro do cálculo (imobiliário, mobiliário e rural usam este arquivo): as
-- isenções ativas (tribisencao) ligadas ao cadastro (tribcadastrogeralisencao) e vigentes no exercício
-- :exercicio (ano inicial/final 0 ou nulo = sem limite), um registro por cadastro e isenção, com os
-- indicadores de isenção, contabilização e redução e o valor da redução (o do cadastro, ou o da isenção
-- quando o do cadastro é nulo ou zero). O marcador recebe o filtro do chamador sobre o apelido cadastrogeral.
select cadastrogeral.idkey                                            as idcadastro,
       i.isencao                                                      as isencao,
       coalesce(i.isentoimposto, 'N') = 'S'                           as isentoimposto,
       coalesce(i.contabiliza, 'N') = 'S'                             as contabilizaimposto,
       coalesce(i.reducaoimposto, 'N') = 'S'                          as reducaoimposto,
       coalesce(nullif(cgi.valorreducaoimposto, 0), i.valorreducaoimposto, 0)           as valorreducaoimposto,
       coalesce(i.isentotaxa, 'N') = 'S'                              as isentotaxa,
       coalesce(i.contabilizataxa, 'N') = 'S'                         as contabilizataxa,
       coalesce(i.reducaotaxa, 'N') = 'S'                             as reducaotaxa,
       coalesce(nullif(cgi.valorreducaotaxa, 0), i.valorreducaotaxa, 0)                 as valorreducaotaxa,
       coalesce(i.isentocontribuicao, 'N') = 'S'                      as isentocontribuicao,
       coalesce(i.contabilizacontribuicao, 'N') = 'S'                 as contabilizacontribuicao,
       coalesce(i.reducaocontribuicao, 'N') = 'S'                     as reducaocontribuicao,
       coalesce(nullif(cgi.valorreducaocontribuicao, 0), i.valorreducaocontribuicao, 0) as valorreducaocontribuicao,
       coalesce(i.isentornt, false)                                   as isentoreceitasnaotributaveis,
       coalesce(i.contabilizarnt, 'N') = 'S'                          as contabilizareceitasnaotributaveis,
       coalesce(i.reducaornt, 'N') = 'S'                              as reducaoreceitasnaotributaveis,
       coalesce(nullif(cgi.valorreducaornt, 0), i.valorreducaornt, 0)                   as valorreducaoreceitasnaotrib
  from tribcadastrogeral cadastrogeral
  join tribcadastrogeralisencao cgi
    on cgi.tribcadastrogeral_idkey = cadastrogeral.idkey
  join tribisencao i
    on i.isencao = cgi.isencao
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and coalesce(i.inativo, 'N') = 'N'
   and coalesce(cgi.anoisencao, 0) <= :exercicio
   and (coalesce(cgi.fimisencao, 0) = 0 or coalesce(cgi.fimisencao, 0) >= :exercicio)
   and (%s)
