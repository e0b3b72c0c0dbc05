-- Carga existente do Estorno de Lançamento de Crédito do SIM-AM: os estornos de tceLancCreditoEst
-- com data de estorno no período (:dataInicial a :dataFinal), com a chave que o processamento monta
-- (nrCredito-nrAnoCredito-cdControleLeiAto-dtEstorno, a data em yyyy-MM-dd; nulo vira a palavra null).
SELECT COALESCE(CAST(t.nrcredito AS VARCHAR), 'null') || '-' ||
       COALESCE(CAST(t.nranocredito AS VARCHAR), 'null') || '-' ||
       COALESCE(CAST(t.cdcontroleleiato AS VARCHAR), 'null') || '-' ||
       TO_CHAR(t.dtestorno, 'YYYY-MM-DD') AS chave,
       t.idtcelanccreditoest              AS id,
       t.nrestorno                        AS nrEstorno,
       t.nranoestorno                     AS nrAnoEstorno
  FROM tceLancCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
