-- Receitas em aberto (tipo de situação 'A') dos débitos devolvidos pelo estorno de parcelamento id
-- (iddebitodestino de tribEstornoParcelamentoDebito), com dívida, receita, tipo de situação, datas e valores lançados, para o termo
-- de rescisão (os acréscimos são recalculados na impressão).
SELECT td.iddebito                       AS idDebito,
       tdpr.iddebitoparcelareceita       AS idDebitoParcelaReceita,
       td.entidade                       AS entidade,
       td.exercicio                      AS exercicio,
       td.tipocadastro                   AS tipoCadastro,
       td.cadastrogeral                  AS cadastroGeral,
       td.guiarecolhimento               AS divida,
       tgr.descricao                     AS descricaoDivida,
       td.subdivida                      AS subDivida,
       tdp.parcela                       AS parcela,
       tdpr.receita                      AS receita,
       tr.descricao                      AS descricaoReceita,
       tr.classificacao                  AS classificacaoTributo,
       td.formacorrecao                  AS formaCorrecao,
       tdp.situacaolegal                 AS situacaoLegal,
       tsp.tiposituacaoparcela           AS tipoSituacaoParcela,
       td.datalancamento                 AS dataLancamento,
       tdp.datavencimento                AS dataVencimento,
       tdp.datadividaativa               AS dataDividaAtiva,
       COALESCE(tdpr.valor, 0)           AS valor,
       COALESCE(tdpr.valorjuros, 0)      AS valorJuros,
       COALESCE(tdpr.valormulta, 0)      AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0)   AS valorCorrecao,
       COALESCE(tdpr.valordesconto, 0)   AS valorDesconto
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
   AND ttsp.tipo = 'A'
 ORDER BY td.iddebito, tdp.parcela, tdpr.receita
