-- Whether at least one (not logically excluded) cadastro geral matches the calculation filter.
-- The placeholder below receives the caller's filter over the alias "cadastrogeral" (e.g. cadastrogeral.idkey = 1).
select exists (select 1
                 from tribcadastrogeral cadastrogeral
                where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
                  and (%s)) as hascadastro
