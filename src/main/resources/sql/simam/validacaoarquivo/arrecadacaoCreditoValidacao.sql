-- Validação das regras de importação do SIM-AM, Arrecadação por Tipo de Crédito: os registros de
-- tceArrecadacaoTipoCredito dos meses do período (:dataInicial a :dataFinal, trocados pelo código por
-- datas entre aspas), com as marcas que dependem de outros registros: número/ano de arrecadação
-- repetido (duplicado), o conjunto da arrecadação repetido (arrecadacaoDuplicado), tipo de
-- arrecadação existente (1 a 4), crédito lançado (tceLancCredito) para a origem 1 e dívida inscrita
-- (tceInscCreditoDA) para a origem 2. As regras sobre os próprios campos ficam no código.
SELECT t.idtcearrtipocredito AS idTceArrTipoCredito,
       t.nrarrecadacao       AS nrArrecadacao,
       t.nranoarrecadacao    AS nrAnoArrecadacao,
       t.idtipoorigemreceita AS idTipoOrigemReceita,
       t.idtipoarrecadacao   AS idTipoArrecadacao,
       t.vlarrecadacao       AS vlArrecadacao,
       t.nrcredito           AS nrCredito,
       t.nranocredito        AS nrAnoCredito,
       t.nrdivida            AS nrDivida,
       t.nranodivida         AS nrAnoDivida,
       t.nrmes               AS nrMes,
       t.nrano               AS nrAno,
       EXISTS (SELECT 1 FROM tceArrecadacaoTipoCredito o
                WHERE o.nrarrecadacao = t.nrarrecadacao
                  AND o.nranoarrecadacao = t.nranoarrecadacao
                  AND o.idtcearrtipocredito <> t.idtcearrtipocredito) AS duplicado,
       EXISTS (SELECT 1 FROM tceArrecadacaoTipoCredito o
                WHERE o.nranoarrecadacao = t.nranoarrecadacao
                  AND o.idtipoorigemreceita IS NOT DISTINCT FROM t.idtipoorigemreceita
                  AND o.nrcredito IS NOT DISTINCT FROM t.nrcredito
                  AND o.nranocredito IS NOT DISTINCT FROM t.nranocredito
                  AND o.nrdivida IS NOT DISTINCT FROM t.nrdivida
                  AND o.nranodivida IS NOT DISTINCT FROM t.nranodivida
                  AND o.idtipoarrecadacao IS NOT DISTINCT FROM t.idtipoarrecadacao
                  AND o.nrmes = t.nrmes
                  AND o.nrano = t.nrano
                  AND o.idtcearrtipocredito <> t.idtcearrtipocredito) AS arrecadacaoDuplicado,
       COALESCE(t.idtipoarrecadacao IN (1, 2, 3, 4), FALSE) AS tipoArrecadacaoValida,
       (COALESCE(t.idtipoorigemreceita, 0) <> 1
        OR EXISTS (SELECT 1 FROM tceLancCredito lc
                    WHERE lc.nrcredito = t.nrcredito
                      AND lc.nranocredito = t.nranocredito)) AS lancamentoParaArrecadacaoValida,
       (COALESCE(t.idtipoorigemreceita, 0) <> 2
        OR EXISTS (SELECT 1 FROM tceInscCreditoDA i
                    WHERE i.nrdivida = t.nrdivida
                      AND i.nranodivida = t.nranodivida)) AS inscricaoDividaAtivaParaArrecadacaoValida
  FROM tceArrecadacaoTipoCredito t
 WHERE t.nrano * 100 + t.nrmes
       BETWEEN EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
           AND EXTRACT(YEAR FROM CAST(:dataFinal AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataFinal AS DATE))
 ORDER BY t.nranoarrecadacao, t.nrarrecadacao
