-- Debts of the parcelamento (param) (tribparcelamentodebito), with their key, the pessoa of the cadastro and
-- the parcelamento id.
SELECT deb.iddebito          AS iddebito,
       deb.entidade          AS entidade,
       deb.exercicio         AS exercicio,
       deb.tipocadastro      AS tipocadastro,
       deb.cadastrogeral     AS cadastrogeral,
       deb.guiarecolhimento  AS guiarecolhimento,
       deb.subdivida         AS subdivida,
       ger.pessoa            AS pessoa,
       pd.idparcelamento     AS idparcelamento
  FROM tribparcelamentodebito pd
  JOIN tribdebito deb
    ON deb.iddebito = pd.iddebito
  LEFT JOIN tribcadastrogeral ger
    ON ger.tipocadastro = deb.tipocadastro
   AND ger.cadastrogeral = deb.cadastrogeral
 WHERE pd.idparcelamento = ?
 ORDER BY deb.iddebito
