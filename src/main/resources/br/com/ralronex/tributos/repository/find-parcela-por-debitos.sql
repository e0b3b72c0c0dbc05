-- Detalhe de uma parcela (parcela) do débito id (tribDebito/tribDebitoParcela): situação, livro/folha/inscrição
-- de dívida ativa, cartório, ajuizamento, protesto, valor (soma das receitas) e a negativação vigente da parcela.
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
       (SELECT MIN(x.parcela) FROM tribdebitoparcela x
         WHERE x.entidade = td.entidade AND x.exercicio = td.exercicio AND x.tipocadastro = td.tipocadastro
           AND x.cadastrogeral = td.cadastrogeral AND x.guiarecolhimento = td.guiarecolhimento
           AND x.subdivida = td.subdivida) AS parcelaInicio,
       (SELECT MAX(x.parcela) FROM tribdebitoparcela x
         WHERE x.entidade = td.entidade AND x.exercicio = td.exercicio AND x.tipocadastro = td.tipocadastro
           AND x.cadastrogeral = td.cadastrogeral AND x.guiarecolhimento = td.guiarecolhimento
           AND x.subdivida = td.subdivida) AS parcelaFim,
       tdp.situacaolegal              AS situacaoLegal,
       tdp.livro                      AS numeroLivro,
       tdp.exerciciolivro             AS exercicioLivroId,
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
       CASE WHEN tcg.exclusaologica = 'S' THEN TRUE ELSE FALSE END AS exclusaoLogica,
       tdp.datacorrecao               AS dataCorrecao,
       neg.datainclusao               AS dataNegativacao,
       neg.id                         AS idNegativacao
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
  LEFT JOIN LATERAL (SELECT n.id, n.datainclusao
                       FROM tribnegativacao n
                      WHERE n.datacancelamento IS NULL
                        AND n.dataexclusao IS NULL
                        AND EXISTS (SELECT 1
                                      FROM tribnegativacaoitem ni
                                      JOIN tribdebitoparcelareceita r
                                        ON r.iddebitoparcelareceita = ni.iddebitoparcelareceita
                                     WHERE ni.negativacao = n.id
                                       AND r.entidade = tdp.entidade AND r.exercicio = tdp.exercicio
                                       AND r.tipocadastro = tdp.tipocadastro AND r.cadastrogeral = tdp.cadastrogeral
                                       AND r.guiarecolhimento = tdp.guiarecolhimento AND r.subdivida = tdp.subdivida
                                       AND r.parcela = tdp.parcela)
                      ORDER BY n.id DESC
                      FETCH FIRST 1 ROWS ONLY) neg ON TRUE
 WHERE td.iddebito = :id
   AND tdp.parcela = :parcela
