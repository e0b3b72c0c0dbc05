-- Dados para o cálculo dos acréscimos de um item (sequenciaItem) da CDA (tipo de documento 26) entidade/exercicio/
-- documento: a receita da parcela do item com datas do débito e da parcela, forma de correção, situação legal,
-- parcelado e o valor do item.
SELECT dida.entidade                 AS entidade,
       dida.exerciciodebito          AS exercicio,
       dida.guiarecolhimento         AS idDivida,
       td.datalancamento             AS dataLancamento,
       td.dataprimeiraparcela        AS dataPrimeiraParcela,
       tdp.datavencimento            AS dataVencimento,
       td.datacorrecaoigpm           AS dataCorrecaoIgpm,
       tdp.datacorrecao              AS dataCorrecaoParcela,
       tdp.datadividaativa           AS dataDividaAtiva,
       td.formacorrecao              AS formaCorrecao,
       CASE WHEN td.parcelado = 'S' OR td.reparcelado = 'S' THEN 1 ELSE 0 END AS parcelado,
       tdp.situacaolegal             AS situacaoLegal,
       dida.receita                  AS tributo,
       COALESCE(dida.valor, 0)       AS valor,
       COALESCE(dida.valorjuros, 0)  AS valorJuros,
       COALESCE(dida.valormulta, 0)  AS valorMulta,
       COALESCE(dida.valorcorrecao, 0) AS valorCorrecao,
       tdpr.iddebitoparcelareceita   AS idDebitoParcelaTributo
  FROM tribdocumentoitemdividaativa dida
  JOIN tribdebito td
    ON td.entidade = dida.entidade
   AND td.exercicio = dida.exerciciodebito
   AND td.tipocadastro = dida.tipocadastro
   AND td.cadastrogeral = dida.cadastrogeral
   AND td.guiarecolhimento = dida.guiarecolhimento
   AND td.subdivida = dida.subdivida
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = dida.entidade
   AND tdp.exercicio = dida.exerciciodebito
   AND tdp.tipocadastro = dida.tipocadastro
   AND tdp.cadastrogeral = dida.cadastrogeral
   AND tdp.guiarecolhimento = dida.guiarecolhimento
   AND tdp.subdivida = dida.subdivida
   AND tdp.parcela = dida.parcela
  LEFT JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = dida.entidade
   AND tdpr.exercicio = dida.exerciciodebito
   AND tdpr.tipocadastro = dida.tipocadastro
   AND tdpr.cadastrogeral = dida.cadastrogeral
   AND tdpr.guiarecolhimento = dida.guiarecolhimento
   AND tdpr.subdivida = dida.subdivida
   AND tdpr.parcela = dida.parcela
   AND tdpr.receita = dida.receita
 WHERE dida.entidade = :entidade
   AND dida.exercicio = :exercicio
   AND dida.tipodocumento = 26
   AND dida.documento = :documento
   AND dida.sequenciaitem = :sequenciaItem
