-- Parcelas do débito id (tribDebitoParcela) para a consulta de débitos: situação, dados de dívida ativa,
-- ajuizamento, protesto, valor da parcela (soma das receitas) e se o débito foi parcelado/reparcelado.
SELECT td.iddebito                    AS id,
       td.entidade                    AS entidade,
       td.exercicio                   AS exercicio,
       td.tipocadastro                AS tipoCadastro,
       td.cadastrogeral               AS cadastroGeral,
       p.nome                         AS nomeCadastro,
       td.guiarecolhimento            AS divida,
       tgr.descricao                  AS dividaDescricao,
       td.subdivida                   AS subDivida,
       tdp.parcela                    AS parcela,
       tdp.situacaolegal              AS situacaoLegal,
       tdp.livro                      AS livro,
       tdp.exerciciolivro             AS exercicioLivro,
       tdp.numerofolha                AS numeroFolha,
       tdp.numeroinscricao            AS numeroInscricao,
       tdp.datadividaativa            AS dataDividaAtiva,
       tdp.datadistribuicao           AS dataDistribuicao,
       tdp.numerodistribuicao         AS numeroDistribuicao,
       tdp.idcartorio                 AS idCartorio,
       tdp.situacaodebito             AS situacaoDebito,
       tsp.descricao                  AS situacaoDebitoDescricao,
       tdp.datavencimento             AS dataVencimento,
       tdp.datasituacao               AS dataSituacao,
       tsp.tiposituacaoparcela        AS tipoSituacao,
       tsp.sigla                      AS siglaSituacaoParcela,
       ttsp.descricao                 AS tipoSituacaoParcelaDesc,
       tdp.mesreferencia              AS mesReferencia,
       tdp.anoreferencia              AS anoReferencia,
       tdp.dataajuizamento            AS dataAjuizamento,
       tdp.processojudicial           AS processoJudicial,
       COALESCE((SELECT SUM(tdpr.valor) FROM tribdebitoparcelareceita tdpr
                  WHERE tdpr.entidade = tdp.entidade AND tdpr.exercicio = tdp.exercicio
                    AND tdpr.tipocadastro = tdp.tipocadastro AND tdpr.cadastrogeral = tdp.cadastrogeral
                    AND tdpr.guiarecolhimento = tdp.guiarecolhimento AND tdpr.subdivida = tdp.subdivida
                    AND tdpr.parcela = tdp.parcela), 0) AS valorParcela,
       tdp.idprotesto                 AS idProtesto,
       CASE WHEN td.parcelado = 'S' THEN TRUE ELSE FALSE END   AS parcelado,
       CASE WHEN td.reparcelado = 'S' THEN TRUE ELSE FALSE END AS reparcelado,
       tdp.datalancamento             AS dataLancamento
  FROM tribdebito td
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = td.entidade
   AND tdp.exercicio = td.exercicio
   AND tdp.tipocadastro = td.tipocadastro
   AND tdp.cadastrogeral = td.cadastrogeral
   AND tdp.guiarecolhimento = td.guiarecolhimento
   AND tdp.subdivida = td.subdivida
  LEFT JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  LEFT JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = td.tipocadastro
   AND tcg.cadastrogeral = td.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
 WHERE td.iddebito = :id
 ORDER BY tdp.parcela
