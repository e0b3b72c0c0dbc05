-- Detalhe de um registro de Inscrição de Crédito em Dívida Ativa do SIM-AM (tceInscCreditoDA,
-- id = :idRegistro): os débitos inscritos (tceDebitoInscCreditoDA), uma linha por parcela/receita.
SELECT d.idDebito,
       d.valor,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.guiaRecolhimento,
       d.subdivida,
       d.parcela,
       d.receita
  FROM (
        SELECT td.iddebito AS idDebito,
               tdi.valor AS valor,
               tdpr.exercicio AS exercicio,
               tdpr.tipocadastro AS tipoCadastro,
               tdpr.cadastrogeral AS cadastroGeral,
               tdpr.guiarecolhimento AS guiaRecolhimento,
               tdpr.subdivida AS subdivida,
               tdpr.parcela AS parcela,
               tdpr.receita AS receita,
               tdpr.iddebitoparcelareceita AS ordem
          FROM tcedebitoinsccreditoda tdi
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdi.iddebitoparcelareceita
          LEFT JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE tdi.idtceinsccreditoda = :idRegistro) d
 ORDER BY d.ordem
