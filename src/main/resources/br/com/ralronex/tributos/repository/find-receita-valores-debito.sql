-- Receitas em aberto (tipo de situação 'A') das parcelas do cadastro tipoCadastro/cadastroGeral inscritas no
-- livro de dívida ativa livro/exercicio, com valores e o débito de cada uma (comunicado por livro de DA).
SELECT tdpr.iddebitoparcelareceita          AS idDebitoParcelaReceita,
       tdpr.parcela                         AS parcela,
       td.iddebito                          AS idDebito,
       COALESCE(tdpr.valor, 0)              AS valor,
       COALESCE(tdpr.valorjuros, 0)         AS valorJuros,
       COALESCE(tdpr.valormulta, 0)         AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0)      AS valorCorrecao
  FROM tribdebitoparcela tdp
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = tdp.entidade
   AND tdpr.exercicio = tdp.exercicio
   AND tdpr.tipocadastro = tdp.tipocadastro
   AND tdpr.cadastrogeral = tdp.cadastrogeral
   AND tdpr.guiarecolhimento = tdp.guiarecolhimento
   AND tdpr.subdivida = tdp.subdivida
   AND tdpr.parcela = tdp.parcela
  JOIN tribdebito td
    ON td.entidade = tdp.entidade
   AND td.exercicio = tdp.exercicio
   AND td.tipocadastro = tdp.tipocadastro
   AND td.cadastrogeral = tdp.cadastrogeral
   AND td.guiarecolhimento = tdp.guiarecolhimento
   AND td.subdivida = tdp.subdivida
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE tdp.tipocadastro = :tipoCadastro
   AND tdp.cadastrogeral = :cadastroGeral
   AND tdp.livro = :livro
   AND tdp.exerciciolivro = :exercicio
   AND ttsp.tipo = 'A'
 ORDER BY td.iddebito, tdpr.parcela, tdpr.receita
