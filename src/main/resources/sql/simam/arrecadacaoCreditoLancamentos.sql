-- Arrecadações por Tipo de Crédito do SIM-AM do mês de referência (:mes/:ano): os registros de
-- tceArrecadacaoTipoCredito com valor, em ordem de número/ano de arrecadação.
SELECT t.idtcearrtipocredito AS id,
       t.nrarrecadacao       AS nrArrecadacao,
       t.nranoarrecadacao    AS nrAnoArrecadacao,
       t.vlarrecadacao       AS valorArrecadacao,
       t.nrcredito           AS nrCredito,
       t.nranocredito        AS nrAnoCredito,
       t.nrdivida            AS nrDivida,
       t.nranodivida         AS nrAnoDivida,
       t.nrmes               AS nrMes,
       t.nrano               AS nrAno,
       t.idtipocredito       AS idTipoCredito
  FROM tceArrecadacaoTipoCredito t
 WHERE t.nrmes = :mes
   AND t.nrano = :ano
   AND COALESCE(t.vlarrecadacao, 0) <> 0
 ORDER BY t.nranoarrecadacao, t.nrarrecadacao
