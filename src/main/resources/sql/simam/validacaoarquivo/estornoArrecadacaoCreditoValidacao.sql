-- Validação das regras de importação do SIM-AM, Estorno de Arrecadação por Tipo de Crédito: os
-- estornos de tceArrecadacaoTipoCreditoEst com data de estorno no período (:dataInicial a
-- :dataFinal, trocados pelo código por datas entre aspas), com as marcas: número/ano de estorno
-- repetido (duplicado), sequência numérica do ano sem quebra em relação ao estorno anterior
-- (sequencial), arrecadação estornada existente (arrecadacaoValida) e um só estorno para o conjunto
-- (nrAnoEstorno, nrArrecadacao, nrAnoArrecadacao, nrMes, nrAno) (estornoUnico).
SELECT t.idtcearrtipocreditoest AS idTceArrTipoCreditoEst,
       t.nrestorno              AS nrEstorno,
       t.nranoestorno           AS nrAnoEstorno,
       t.nrarrecadacao          AS nrArrecadacao,
       t.nranoarrecadacao       AS nrAnoArrecadacao,
       t.nrmes                  AS nrMes,
       t.nrano                  AS nrAno,
       t.dtestorno              AS dtEstorno,
       t.vlestorno              AS vlEstorno,
       t.qtdnumero > 1          AS duplicado,
       (t.nrestornoanterior IS NULL OR t.nrestorno - t.nrestornoanterior IN (0, 1)) AS sequencial,
       EXISTS (SELECT 1 FROM tceArrecadacaoTipoCredito a
                WHERE a.nrarrecadacao = t.nrarrecadacao
                  AND a.nranoarrecadacao = t.nranoarrecadacao) AS arrecadacaoValida,
       NOT EXISTS (SELECT 1 FROM tceArrecadacaoTipoCreditoEst o
                    WHERE o.nranoestorno = t.nranoestorno
                      AND o.nrarrecadacao = t.nrarrecadacao
                      AND o.nranoarrecadacao = t.nranoarrecadacao
                      AND o.nrmes IS NOT DISTINCT FROM t.nrmes
                      AND o.nrano IS NOT DISTINCT FROM t.nrano
                      AND o.idtcearrtipocreditoest <> t.idtcearrtipocreditoest) AS estornoUnico
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtcearrtipocreditoest) AS nrestornoanterior
          FROM tceArrecadacaoTipoCreditoEst e) t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
