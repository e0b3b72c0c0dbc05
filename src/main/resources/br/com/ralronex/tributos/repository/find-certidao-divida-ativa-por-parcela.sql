-- CDAs não canceladas (tribDocumento) que têm item (tribDocumentoItemDividaAtiva) da parcela de débito
-- entidade/exercicio/tipoCadastro/cadastroGeral/divida/subDivida/parcela.
SELECT DISTINCT d.entidade        AS entidade,
       d.exercicio                AS exercicio,
       d.tipodocumento            AS tipoDocumento,
       d.documento                AS documento,
       d.idkey                    AS idDocumento
  FROM tribdocumentoitemdividaativa dida
  JOIN tribdocumento d
    ON d.entidade = dida.entidade
   AND d.exercicio = dida.exercicio
   AND d.tipodocumento = dida.tipodocumento
   AND d.documento = dida.documento
 WHERE dida.entidade = :entidade
   AND dida.exerciciodebito = :exercicio
   AND dida.tipocadastro = :tipoCadastro
   AND dida.cadastrogeral = :cadastroGeral
   AND dida.guiarecolhimento = :divida
   AND dida.subdivida = :subDivida
   AND dida.parcela = :parcela
   AND COALESCE(d.cancelado, 'N') = 'N'
 ORDER BY d.exercicio, d.documento
