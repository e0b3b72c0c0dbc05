-- Maior sequência de item (tribDocumentoItemDividaAtiva.sequenciaitem) da CDA (tipo de documento 26) entidade/
-- exercicio/documento; nula quando a certidão ainda não tem itens.
SELECT MAX(dida.sequenciaitem)
  FROM tribdocumentoitemdividaativa dida
 WHERE dida.entidade = :entidade
   AND dida.exercicio = :exercicio
   AND dida.tipodocumento = 26
   AND dida.documento = :documento
