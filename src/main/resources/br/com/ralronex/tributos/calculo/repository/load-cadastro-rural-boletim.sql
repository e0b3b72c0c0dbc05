-- Boletim (dynamic field answers) of the cadastros rurais matched by the calculation filter:
-- one row per answer of the requested fields, keyed by the cadastro id (referencia).
-- First placeholder: the caller's filter over the alias cadastrogeral; second: the quoted list of
-- field identifiers used by the scripts.
select r.referencia            as referencia,
       lower(c.identificador)  as identificador,
       r.valor                 as valor,
       alt.valor               as alternativavalor
  from tribcadastrogeral cadastrogeral
  join tribcadastrorural cr
    on cr.tribcadastrogeral_idkey = cadastrogeral.idkey
  join respostarural r
    on r.referencia = cadastrogeral.idkey
  join campo c
    on c.id = r.idcampo
  left join alternativa alt
    on alt.id = r.idalternativa
 where (%s)
   and lower(c.identificador) in (select lower(x) from unnest(array[%s]) x)
