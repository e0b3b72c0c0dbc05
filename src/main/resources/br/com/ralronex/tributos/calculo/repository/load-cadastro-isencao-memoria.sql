-- Isencoes kept in the cadastro memory (memoria de cadastro) of the cadastros matched by the filter
-- that are active and in force in exercicio :exercicio (start/end years 0 or null mean an open
-- end), one row per cadastro and isencao, with the exemption flags and reduction amounts.
-- The placeholder receives the caller's filter over the alias cadastrogeral (tribcadastrogeralmemoria).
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
  from tribcadastrogeralmemoria cadastrogeral
  join tribcadastrogeralisencaomem cgi
    on cgi.idmemoriacadastro = cadastrogeral.idmemoriacadastro
   and cgi.tipocadastro = cadastrogeral.tipocadastro
   and cgi.cadastrogeral = cadastrogeral.cadastrogeral
  join tribisencao i
    on i.isencao = cgi.isencao
 where coalesce(i.inativo, 'N') = 'N'
   and coalesce(cgi.anoisencao, 0) <= :exercicio
   and (coalesce(cgi.fimisencao, 0) = 0 or coalesce(cgi.fimisencao, 0) >= :exercicio)
   and (%s)
