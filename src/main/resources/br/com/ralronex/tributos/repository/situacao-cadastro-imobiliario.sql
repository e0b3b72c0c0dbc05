-- Segmentos (tribImobiliarioSegmento) do cadastro imobiliário de idkey id cuja situação de segmento não é regular
-- (tribSituacaoSegmento.situacaoregular diferente de 'S'), com a descrição da situação; vazio quando tudo está regular.
SELECT seg.sequencia              AS sequencia,
       seg.idsituacaosegmento     AS idSituacaoSegmento,
       ss.descricao               AS situacaoDescricao
  FROM tribimobiliariosegmento seg
  JOIN tribsituacaosegmento ss
    ON ss.idsituacaosegmento = seg.idsituacaosegmento
 WHERE seg.tribcadastroimobiliario_idkey = :id
   AND COALESCE(ss.situacaoregular, 'N') <> 'S'
 ORDER BY seg.sequencia
