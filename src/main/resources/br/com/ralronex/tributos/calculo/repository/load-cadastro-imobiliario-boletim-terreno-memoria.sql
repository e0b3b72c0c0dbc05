-- Boletim de terreno (dynamic field answers) kept in the cadastro memory (memoria de cadastro) of
-- the cadastros imobiliarios matched by the filter, one row per answer of the requested fields,
-- keyed by the cadastro id (referencia).
-- First placeholder: the caller's filter over the alias cadastrogeral (tribcadastrogeralmemoria);
-- second: the quoted list of field identifiers used by the scripts.
select r.referencia            as referencia,
       lower(c.identificador)  as identificador,
       r.valor                 as valor,
       alt.valor               as alternativavalor
  from tribcadastrogeralmemoria cadastrogeral
  join tribcadastroimobiliariomemoria ci
    on ci.idmemoriacadastro = cadastrogeral.idmemoriacadastro
   and ci.tipocadastro = cadastrogeral.tipocadastro
   and ci.cadastrogeral = cadastrogeral.cadastrogeral
  join respostaterrenomemoria r
    on r.referencia = cadastrogeral.idkey
   and r.idmemoriacadastro = cadastrogeral.idmemoriacadastro
  join campo c
    on c.id = r.idcampo
  left join alternativa alt
    on alt.id = r.idalternativa
 where (%s)
   and lower(c.identificador) in (select lower(x) from unnest(array[%s]) x)
