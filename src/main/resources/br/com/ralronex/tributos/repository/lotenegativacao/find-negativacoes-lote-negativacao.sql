-- Negativações of the items of the negativação lote (param) whose situação is (param) (pending for the integration
-- direction) or (param) (its error state), in this placeholder order.
SELECT DISTINCT neg.id AS idNegativacao
  FROM triblotenegativacaoitem item
  JOIN tribnegativacao neg
    ON neg.id = item.negativacao
 WHERE item.lote = ?
   AND neg.situacao IN (?, ?)
 ORDER BY neg.id
