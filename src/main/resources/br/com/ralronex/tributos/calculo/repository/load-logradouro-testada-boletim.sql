-- Cálculo: respostas do boletim do logradouro (respostalogradouro, campos dinâmicos) das testadas dos
-- cadastros imobiliários do filtro, só dos campos usados pelo script. Referência = id da testada do
-- logradouro (idlogradourotestada). Nas respostas de múltipla escolha alternativaValor é o valor da
-- alternativa. O primeiro marcador de formato recebe o filtro sobre o apelido
-- cadastrogeral; o segundo, a lista de identificadores entre aspas.
select distinct
       resposta.valor                                                     as valor,
       lower(campo.identificador)                                         as identificador,
       resposta.referencia                                                as referencia,
       alternativa.valor                                                  as alternativaValor
  from tribcadastrogeral cadastrogeral
  join tribimobiliariotestada testada
    on testada.tribcadastrogeral_idkey = cadastrogeral.idkey
  join respostalogradouro resposta
    on resposta.referencia = testada.idlogradourotestada
  join campo campo
    on campo.id = resposta.idcampo
  left join alternativa alternativa
    on alternativa.id = resposta.idalternativa
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and (%s)
   and lower(campo.identificador) in (select lower(x) from unnest(array[%s]) x)
