-- Estornos de Lançamento de Crédito do SIM-AM com data de estorno no período (:dataInicial a
-- :dataFinal): os registros de tceLancCreditoEst com valor.
-- O cdControleLeiAto sai como o código TCE (idTce) do ato da entidade :entidade cujo idAto está no registro.
SELECT t.idtcelanccreditoest AS id,
       t.nrestorno           AS nrEstorno,
       t.nranoestorno        AS nrAnoEstorno,
       t.nrcredito           AS nrCredito,
       t.nranocredito        AS nrAnoCredito,
       (SELECT MAX(ato.idtce) FROM cgato ato
         WHERE ato.entidade = :entidade
           AND ato.idato = t.cdcontroleleiato) AS cdControleLeiAto,
       t.dtestorno           AS dtEstorno,
       t.vlestorno           AS vlEstorno,
       t.dsmotivo            AS dsMotivo
  FROM tceLancCreditoEst t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(t.vlestorno, 0) <> 0
 ORDER BY t.nranoestorno, t.nrestorno
