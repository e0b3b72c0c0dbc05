-- Parcelamentos (tribParcelamentoDebitoOrigem p) que geraram o débito idDebito (iddebitonovo), com o débito de
-- origem. o marcador FILTROS recebe " AND p.iddebito = n" e/ou " AND p.idParcelamento NOT IN (...)".
SELECT p.idparcelamento AS idParcelamento,
       p.iddebito       AS idDebito,
       p.iddebitonovo   AS idDebitoNovo
  FROM tribparcelamentodebitoorigem p
 WHERE p.iddebitonovo = :idDebito
 $[FILTROS]
 ORDER BY p.idparcelamento DESC, p.iddebito
