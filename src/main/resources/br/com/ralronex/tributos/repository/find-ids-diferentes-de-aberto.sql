-- Chaves dos itens da CDA (tipo de documento 26) entidade/exercicio/documento cuja parcela de débito não está mais
-- em aberto (tipo de situação diferente de 'A'), para retirá-los da certidão.
SELECT dida.entidade          AS entidade,
       dida.documento         AS documento,
       dida.exercicio         AS exercicio,
       dida.tipodocumento     AS tipoDocumento,
       dida.sequenciaitem     AS sequenciaItem
  FROM tribdocumentoitemdividaativa dida
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = dida.entidade
   AND tdp.exercicio = dida.exerciciodebito
   AND tdp.tipocadastro = dida.tipocadastro
   AND tdp.cadastrogeral = dida.cadastrogeral
   AND tdp.guiarecolhimento = dida.guiarecolhimento
   AND tdp.subdivida = dida.subdivida
   AND tdp.parcela = dida.parcela
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE dida.entidade = :entidade
   AND dida.exercicio = :exercicio
   AND dida.tipodocumento = 26
   AND dida.documento = :documento
   AND ttsp.tipo <> 'A'
 ORDER BY dida.sequenciaitem
