-- Carga existente da Arrecadação por Tipo de Crédito do SIM-AM: os registros de
-- tceArrecadacaoTipoCredito já gerados para os meses do período (:dataInicial a :dataFinal,
-- pelo ano/mês de referência nrAno/nrMes), com os campos que formam a chave do registro.
SELECT t.idtcearrtipocredito  AS idTceArrTipoCredito,
       t.nranoarrecadacao     AS nrAnoArrecadacao,
       t.idtipoorigemreceita  AS idTipoOrigemReceita,
       t.idtipoarrecadacao    AS idTipoArrecadacao,
       t.nrcredito            AS nrCredito,
       t.nranocredito         AS nrAnoCredito,
       t.nrdivida             AS nrDivida,
       t.nranodivida          AS nrAnoDivida,
       t.nrmes                AS nrMes,
       t.nrano                AS nrAno,
       t.vlarrecadacao        AS valor,
       t.idtipocredito        AS idTipoCredito
  FROM tceArrecadacaoTipoCredito t
 WHERE t.nrano * 100 + t.nrmes
       BETWEEN EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
           AND EXTRACT(YEAR FROM CAST(:dataFinal AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataFinal AS DATE))
 ORDER BY t.nranoarrecadacao, t.nrarrecadacao
