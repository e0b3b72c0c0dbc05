-- Receitas dos débitos devolvidos pelo estorno de parcelamento id (iddebitodestino de
-- tribEstornoParcelamentoDebito) que ficaram pagas pela dedução dos pagamentos do parcelamento (tipo de situação
-- 34, Pago por Estorno de Reparcelamento), com o valor deduzido.
SELECT td.iddebito                       AS idDebito,
       tdpr.iddebitoparcelareceita       AS idDebitoParcelaReceita,
       td.exercicio                      AS exercicio,
       td.guiarecolhimento               AS divida,
       tgr.descricao                     AS descricaoDivida,
       td.subdivida                      AS subDivida,
       tdp.parcela                       AS parcela,
       tdpr.receita                      AS receita,
       tr.descricao                      AS descricaoReceita,
       COALESCE(tdpr.valor, 0)           AS valorDeducao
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
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
  LEFT JOIN tribreceita tr
    ON tr.entidade = tdpr.entidade
   AND tr.exercicio = tdpr.exercicio
   AND tr.receita = tdpr.receita
 WHERE td.iddebito IN (SELECT DISTINCT epd.iddebitodestino
                         FROM tribestornoparcelamentodebito epd
                        WHERE epd.idestornoparcelamento = :id)
   AND tsp.tiposituacaoparcela = 34
 ORDER BY td.iddebito, tdp.parcela, tdpr.receita
