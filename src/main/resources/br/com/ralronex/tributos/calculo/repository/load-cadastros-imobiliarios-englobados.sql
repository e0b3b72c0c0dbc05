-- Cálculo: cadastros englobados (tribimobiliarioenglobado) pelos cadastros imobiliários do filtro: o id do
-- cadastro de origem e o id do cadastro englobado. O marcador de formato recebe o filtro sobre o apelido
-- cadastrogeral (o cadastro de origem).
select englobado.cadastrogeral_idkey            as idImobiliario_Origem,
       englobado.cadastrogeral_englobado_idkey  as idImobiliario_Englobado
  from tribcadastrogeral cadastrogeral
  join tribimobiliarioenglobado englobado
    on englobado.cadastrogeral_idkey = cadastrogeral.idkey
 where coalesce(cadastrogeral.exclusaologica, 'N') = 'N'
   and (%s)
 order by englobado.cadastrogeral_idkey, englobado.cadastrogeral_englobado_idkey
