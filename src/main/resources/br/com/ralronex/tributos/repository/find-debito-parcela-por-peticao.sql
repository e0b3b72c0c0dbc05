-- Parcelas de débito (tribDebitoParcela) inscritas nas CDAs vinculadas à petição de idkey documento
-- (tribDocumentoPeticaoCda -> tribDocumentoItemDividaAtiva), com o valor somado dos itens da certidão.
SELECT td.iddebito                 AS idDebito,
       dida.exerciciodebito        AS exercicio,
       dida.guiarecolhimento       AS divida,
       dida.subdivida              AS subdivida,
       dida.parcela                AS parcela,
       tdp.iddebitoparcela         AS idDebitoParcela,
       COALESCE(SUM(dida.valor), 0) AS valor
  FROM tribdocumentopeticaocda pc
  JOIN tribdocumento cda
    ON cda.idkey = pc.idcertidaodividaativa
  JOIN tribdocumentoitemdividaativa dida
    ON dida.entidade = cda.entidade
   AND dida.exercicio = cda.exercicio
   AND dida.tipodocumento = cda.tipodocumento
   AND dida.documento = cda.documento
  JOIN tribdebito td
    ON td.entidade = dida.entidade
   AND td.exercicio = dida.exerciciodebito
   AND td.tipocadastro = dida.tipocadastro
   AND td.cadastrogeral = dida.cadastrogeral
   AND td.guiarecolhimento = dida.guiarecolhimento
   AND td.subdivida = dida.subdivida
  LEFT JOIN tribdebitoparcela tdp
    ON tdp.entidade = dida.entidade
   AND tdp.exercicio = dida.exerciciodebito
   AND tdp.tipocadastro = dida.tipocadastro
   AND tdp.cadastrogeral = dida.cadastrogeral
   AND tdp.guiarecolhimento = dida.guiarecolhimento
   AND tdp.subdivida = dida.subdivida
   AND tdp.parcela = dida.parcela
 WHERE pc.idpeticao = :documento
 GROUP BY td.iddebito, dida.exerciciodebito, dida.guiarecolhimento, dida.subdivida, dida.parcela, tdp.iddebitoparcela
 ORDER BY dida.exerciciodebito, dida.guiarecolhimento, dida.subdivida, dida.parcela
