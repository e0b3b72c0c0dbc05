-- Parcelas em aberto (tipo de situação 'A') dos débitos gerados por parcelamento (tribDebito.idparcelamento) do
-- cadastro de idkey dado pelo parâmetro posicional, uma linha por receita com o valor principal e o vencimento,
-- para o total de parcelamentos do atendimento.
SELECT td.iddebito              AS idDebito,
       td.entidade              AS entidade,
       td.exercicio             AS exercicio,
       td.tipocadastro          AS tipoCadastro,
       td.cadastrogeral         AS cadastroGeral,
       td.guiarecolhimento      AS divida,
       td.subdivida             AS subDivida,
       tdp.parcela              AS parcela,
       tdpr.receita             AS tributo,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
       td.idparcelamento        AS idParcelamento,
       tdp.datavencimento       AS dataVencimento,
       tdp.situacaolegal        AS situacaoLegal,
       tsp.tiposituacaoparcela  AS tipoSituacaoParcela,
       COALESCE(tdpr.valor, 0)  AS valorPrincipal
  FROM tribcadastrogeral tcg
  JOIN tribdebito td
    ON td.tipocadastro = tcg.tipocadastro
   AND td.cadastrogeral = tcg.cadastrogeral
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
 WHERE tcg.idkey = ?
   AND td.idparcelamento IS NOT NULL
   AND ttsp.tipo = 'A'
 ORDER BY td.iddebito, tdp.parcela, tdpr.receita
