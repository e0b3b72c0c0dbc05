-- Boletim de segmento (dynamic field answers) kept in the cadastro memory of the segments of the
-- cadastros imobiliarios matched by the filter, one row per answer of the requested fields,
-- keyed by the segment id (referencia).
-- First placeholder: the caller's filter over the aliases cadastrogeral (tribcadastrogeralmemoria)
-- and segmento (tribimobiliariosegmentomemoria); second: the quoted list of field identifiers.
select r.referencia            as referencia,
       lower(c.identificador)  as identificador,
       r.valor                 as valor,
       alt.valor               as alternativavalor
  from tribcadastrogeralmemoria cadastrogeral
  join tribimobiliariosegmentomemoria segmento
    on segmento.idmemoriacadastro = cadastrogeral.idmemoriacadastro
   and segmento.tipocadastro = cadastrogeral.tipocadastro
   and segmento.cadastrogeral = cadastrogeral.cadastrogeral
  join respostasegmentomemoria r
    on r.referencia = segmento.idkey
   and r.idmemoriacadastro = segmento.idmemoriacadastro
  join campo c
    on c.id = r.idcampo
  left join alternativa alt
    on alt.id = r.idalternativa
 where (%s)
   and lower(c.identificador) in (select lower(x) from unnest(array[%s]) x)
