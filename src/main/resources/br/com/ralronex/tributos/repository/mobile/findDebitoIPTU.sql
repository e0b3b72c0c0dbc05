-- The debt (entidade (param), exercício (param), tipo de cadastro (param), cadastro geral (param), guia de recolhimento (param)) whose
-- cota única (parcela 0) exists; at most one row: the first subdívida.
SELECT deb.entidade          AS entidade,
       deb.iddebito          AS iddebito,
       deb.exercicio         AS exercicio,
       deb.tipocadastro      AS tipocadastro,
       deb.guiarecolhimento  AS guiarecolhimento,
       deb.cadastrogeral     AS cadastrogeral,
       deb.subdivida         AS subdivida
  FROM tribdebito deb
 WHERE deb.entidade = ?
   AND deb.exercicio = ?
   AND deb.tipocadastro = ?
   AND deb.cadastrogeral = ?
   AND deb.guiarecolhimento = ?
   AND EXISTS (SELECT 1
                 FROM tribdebitoparcela par
                WHERE par.entidade = deb.entidade
                  AND par.exercicio = deb.exercicio
                  AND par.tipocadastro = deb.tipocadastro
                  AND par.cadastrogeral = deb.cadastrogeral
                  AND par.guiarecolhimento = deb.guiarecolhimento
                  AND par.subdivida = deb.subdivida
                  AND par.parcela = 0)
 ORDER BY deb.subdivida
 LIMIT 1
