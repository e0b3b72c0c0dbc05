-- Carga existente do Estorno de Inscrição de Crédito em Dívida Ativa do SIM-AM: os estornos de
-- tceInscCreditoDAEst com data de estorno no período (:dataInicial a :dataFinal), com a chave que o
-- processamento monta (nrDivida-nrAnoDivida-cdControleLeiAto-dtEstorno, a data em yyyy-MM-dd; nulo
-- vira a palavra null).
SELECT COALESCE(CAST(t.nrdivida AS VARCHAR), 'null') || '-' ||
       COALESCE(CAST(t.nranodivida AS VARCHAR), 'null') || '-' ||
       COALESCE(CAST(t.cdcontroleleiato AS VARCHAR), 'null') || '-' ||
       TO_CHAR(t.dtestorno, 'YYYY-MM-DD') AS chave,
       t.idtceinsccreditodaest            AS id
  FROM tceInscCreditoDAEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
