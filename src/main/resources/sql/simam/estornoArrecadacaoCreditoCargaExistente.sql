-- Carga existente do Estorno de Arrecadação por Tipo de Crédito do SIM-AM: os estornos de
-- tceArrecadacaoTipoCreditoEst com data de estorno no período (:dataInicial a :dataFinal), com o
-- crédito/dívida da arrecadação estornada (tceArrecadacaoTipoCredito de mesmo número e ano).
SELECT e.idtcearrtipocreditoest AS idTceArrTipoCreditoEst,
       e.nranoarrecadacao       AS nrAnoArrecadacao,
       e.nrarrecadacao          AS nrArrecadacao,
       a.nrcredito              AS nrCredito,
       a.nranocredito           AS nrAnoCredito,
       a.nrdivida               AS nrDivida,
       a.nranodivida            AS nrAnoDivida,
       e.nrmes                  AS nrMes,
       e.nrano                  AS nrAno,
       e.dtestorno              AS dtEstorno,
       e.vlestorno              AS valor
  FROM tceArrecadacaoTipoCreditoEst e
  LEFT JOIN tceArrecadacaoTipoCredito a
    ON a.nrarrecadacao = e.nrarrecadacao
   AND a.nranoarrecadacao = e.nranoarrecadacao
 WHERE e.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY e.nranoestorno, e.nrestorno
