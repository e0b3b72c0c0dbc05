-- Cadastros do cálculo :idCalculo cujo carnê terá a cota única refeita: os que já têm carnê e débito
-- gerados. Os englobados ficam de fora, pois partilham o carnê do cadastro de origem.
select cc.id as idCalculoCadastro
  from calculocadastro cc
 where cc.calculo = :idCalculo
   and cc.carne is not null
   and cc.iddebito is not null
   and cc.idorigemenglobado is null
 order by cc.id
