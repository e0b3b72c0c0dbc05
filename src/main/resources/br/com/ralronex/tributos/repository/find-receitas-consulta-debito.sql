-- Receitas de parcela (tribDebitoParcelaReceita) listadas nos itens da consulta de débitos idConsultaDebito
-- (consultaDebitoItem.iddebitotributo) para o cadastro tipoCadastro/cadastroGeral, com valores e o débito.
SELECT tdpr.iddebitoparcelareceita          AS idDebitoParcelaReceita,
       tdpr.parcela                         AS parcela,
       td.iddebito                          AS idDebito,
       COALESCE(tdpr.valor, 0)              AS valor,
       COALESCE(tdpr.valorjuros, 0)         AS valorJuros,
       COALESCE(tdpr.valormulta, 0)         AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0)      AS valorCorrecao
  FROM consultadebitoitem cdi
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = cdi.iddebitotributo
  JOIN tribdebito td
    ON td.entidade = tdpr.entidade
   AND td.exercicio = tdpr.exercicio
   AND td.tipocadastro = tdpr.tipocadastro
   AND td.cadastrogeral = tdpr.cadastrogeral
   AND td.guiarecolhimento = tdpr.guiarecolhimento
   AND td.subdivida = tdpr.subdivida
 WHERE cdi.idconsultadebito = :idConsultaDebito
   AND cdi.tipocadastro = :tipoCadastro
   AND cdi.cadastrogeral = :cadastroGeral
 ORDER BY td.iddebito, tdpr.parcela, tdpr.receita
