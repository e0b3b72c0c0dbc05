-- Key of the debt (param) (tribdebito.iddebito) and the pessoa of its cadastro.
SELECT deb.iddebito          AS iddebito,
       deb.entidade          AS entidade,
       deb.exercicio         AS exercicio,
       deb.tipocadastro      AS tipocadastro,
       deb.cadastrogeral     AS cadastrogeral,
       deb.guiarecolhimento  AS guiarecolhimento,
       deb.subdivida         AS subdivida,
       ger.pessoa            AS pessoa
  FROM tribdebito deb
  LEFT JOIN tribcadastrogeral ger
    ON ger.tipocadastro = deb.tipocadastro
   AND ger.cadastrogeral = deb.cadastrogeral
 WHERE deb.iddebito = ?
