-- Detalhe de um registro de Dedução de Crédito do tipo Isenção do SIM-AM (tceDeducaoCredito,
-- id = :idRegistro): as receitas de débito isentadas (tceDeducaoIsencao, ligada a
-- tribDebitoReceita pelo iddebitoreceita), com o débito a que pertencem e o valor da isenção.
SELECT tdr.exercicio        AS exercicio,
       tdr.tipocadastro     AS tipoCadastro,
       tdr.cadastrogeral    AS cadastroGeral,
       tdr.guiarecolhimento AS guiaRecolhimento,
       tdr.subdivida        AS subdivida,
       tdi.valor            AS valorIsencao,
       td.iddebito          AS idDebito
  FROM tcededucaoisencao tdi
  JOIN tribdebitoreceita tdr
    ON tdr.iddebitoreceita = tdi.iddebitoreceita
  LEFT JOIN tribdebito td
    ON td.entidade = tdr.entidade
   AND td.exercicio = tdr.exercicio
   AND td.tipocadastro = tdr.tipocadastro
   AND td.cadastrogeral = tdr.cadastrogeral
   AND td.guiarecolhimento = tdr.guiarecolhimento
   AND td.subdivida = tdr.subdivida
 WHERE tdi.idtcededucaocredito = :idRegistro
 ORDER BY tdr.exercicio, tdr.tipocadastro, tdr.cadastrogeral, tdr.guiarecolhimento, tdr.subdivida, tdi.iddebitoreceita
