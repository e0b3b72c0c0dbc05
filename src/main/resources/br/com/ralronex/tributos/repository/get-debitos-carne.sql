-- Débitos constituídos do cadastro tipoCadastro/cadastroGeral, entidade e exercício dados, com parcelas em aberto
-- (tipo de situação 'A'), de dívida que emite boleto e ainda sem carnê (tribDebitoCarne), com o valor em aberto.
SELECT td.entidade                     AS entidade,
       td.exercicio                    AS exercicio,
       td.tipocadastro                 AS tipoCadastro,
       td.cadastrogeral                AS cadastroGeral,
       td.guiarecolhimento             AS divida,
       td.subdivida                    AS subDivida,
       td.iddebito                     AS idDebito,
       COALESCE(SUM(tdpr.valor), 0)    AS valorTotal,
       MAX(tgr.descricao)              AS descricaoDivida
  FROM tribdebito td
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = td.entidade
   AND tdp.exercicio = td.exercicio
   AND tdp.tipocadastro = td.tipocadastro
   AND tdp.cadastrogeral = td.cadastrogeral
   AND tdp.guiarecolhimento = td.guiarecolhimento
   AND tdp.subdivida = td.subdivida
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = tdp.entidade
   AND tdpr.exercicio = tdp.exercicio
   AND tdpr.tipocadastro = tdp.tipocadastro
   AND tdpr.cadastrogeral = tdp.cadastrogeral
   AND tdpr.guiarecolhimento = tdp.guiarecolhimento
   AND tdpr.subdivida = tdp.subdivida
   AND tdpr.parcela = tdp.parcela
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
  JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
 WHERE td.entidade = :entidade
   AND td.exercicio = :exercicio
   AND td.tipocadastro = :tipoCadastro
   AND td.cadastrogeral = :cadastroGeral
   AND td.constituido = 'S'
   AND ttsp.tipo = 'A'
   AND COALESCE(tgr.emitebloqueto, TRUE) = TRUE
   AND NOT EXISTS (SELECT 1 FROM tribdebitocarne tdc WHERE tdc.iddebito = td.iddebito)
 GROUP BY td.entidade, td.exercicio, td.tipocadastro, td.cadastrogeral, td.guiarecolhimento, td.subdivida, td.iddebito
 ORDER BY td.guiarecolhimento, td.subdivida
