-- Debt details (receitas de parcela with their simulated values) of the items of the negativação lote
-- :idLote that have no negativação generated yet, ordered by cadastro so that the reader can group
-- consecutive rows of one cadastro. The reader replaces :idLote with the number itself.
SELECT item.id                       AS iditem,
       item.cadastrogeral            AS cadastrogeral,
       item.pessoa                   AS pessoa,
       det.iddebitoparcelareceita    AS iddebitoparcelareceita,
       COALESCE(det.valorprincipal, 0) AS valorprincipal,
       COALESCE(det.valorjuros, 0)   AS valorjuros,
       COALESCE(det.valormulta, 0)   AS valormulta,
       COALESCE(det.valorcorrecao, 0) AS valorcorrecao
  FROM triblotenegativacaoitem item
  JOIN triblotenegativacaoitemdetalhe det
    ON det.itemlote = item.id
 WHERE item.lote = :idLote
   AND item.negativacao IS NULL
 ORDER BY item.cadastrogeral, item.id, det.id
