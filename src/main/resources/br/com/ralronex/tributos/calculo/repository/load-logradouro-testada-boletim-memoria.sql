-- Boletim de logradouro (dynamic field answers of the logradouro testadas) for the testadas kept
-- in the cadastro memory of the cadastros imobiliarios matched by the filter, one row per answer
-- of the requested fields, keyed by the logradouro testada id (referencia).
-- First placeholder: the caller's filter over the alias cadastrogeral (tribcadastrogeralmemoria);
-- second: the quoted list of field identifiers used by the scripts.
select distinct
       r.referencia            as referencia,
       lower(c.identificador)  as identificador,
       r.valor                 as valor,
       alt.valor               as alternativavalor
  from tribcadastrogeralmemoria cadastrogeral
  join tribimobiliariotestadamemoria testada
    on testada.idmemoriacadastro = cadastrogeral.idmemoriacadastro
   and testada.tipocadastro = cadastrogeral.tipocadastro
   and testada.cadastrogeral = cadastrogeral.cadastrogeral
  join respostalogradouromemoria r
    on r.referencia = testada.idlogradourotestada
  join campo c
    on c.id = r.idcampo
  left join alternativa alt
    on alt.id = r.idalternativa
 where (%s)
   and lower(c.identificador) in (select lower(x) from unnest(array[%s]) x)
