-- Estornos de parcelamento (tribEstornoParcelamentoDebito p) que devolveram o débito idDebito (iddebitodestino),
-- com o débito do parcelamento estornado (iddebitoorigem); estornos desfeitos ficam de fora.
-- o marcador FILTROS recebe "AND p.idEstornoParcelamento NOT IN (...)" ou vazio.
SELECT p.idestornoparcelamento AS idEstornoParcelamento,
       p.iddebitoorigem        AS idDebitoOrigem,
       p.iddebitodestino       AS idDebitoDestino
  FROM tribestornoparcelamentodebito p
  JOIN tribestornoparcelamento ep
    ON ep.idestornoparcelamento = p.idestornoparcelamento
 WHERE p.iddebitodestino = :idDebito
   AND COALESCE(ep.estornado, 'N') = 'N'
 $[FILTROS]
 ORDER BY p.idestornoparcelamento DESC
