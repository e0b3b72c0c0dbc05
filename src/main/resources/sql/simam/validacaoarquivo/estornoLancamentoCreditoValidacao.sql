-- Validação das regras de importação do SIM-AM, Estorno de Lançamento de Crédito: os estornos de
-- tceLancCreditoEst com data de estorno no período (:dataInicial a :dataFinal, trocados pelo código
-- por datas entre aspas), com o crédito estornado (nrCredito, nrAnoCredito e dtLancamento de
-- tceLancCredito, nulos quando não existe), quantos estornos repetem o número/ano (nrRegistro), o
-- número anterior do ano (0 no primeiro) e o tipo de escopo da lei/ato (idTipoEscopoLei do cgAto
-- cujo idAto é o cdControleLeiAto, na entidade :entidade).
SELECT t.idtcelanccreditoest              AS idTceLancCreditoEst,
       t.nrestorno                        AS nrEstorno,
       t.nranoestorno                     AS nrAnoEstorno,
       lc.nrcredito                       AS nrCredito,
       lc.nranocredito                    AS nrAnoCredito,
       CAST(t.cdcontroleleiato AS VARCHAR) AS cdControleLeiAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       t.qtdnumero                        AS nrRegistro,
       COALESCE(t.nrestornoanterior, 0)   AS nrEstornoAnterior,
       t.dtestorno                        AS dtEstorno,
       lc.dtlancamento                    AS dtLancamento,
       t.vlestorno                        AS vlEstorno,
       t.dsmotivo                         AS dsMotivo
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtcelanccreditoest) AS nrestornoanterior
          FROM tceLancCreditoEst e) t
  LEFT JOIN LATERAL (SELECT l.nrcredito, l.nranocredito, MIN(l.dtlancamento) AS dtlancamento
                       FROM tceLancCredito l
                      WHERE l.nrcredito = t.nrcredito
                        AND l.nranocredito = t.nranocredito
                      GROUP BY l.nrcredito, l.nranocredito) lc ON TRUE
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
