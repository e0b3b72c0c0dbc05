-- Validação das regras de importação do SIM-AM, Estorno de Dedução de Crédito em Dívida Ativa: os
-- estornos de tceDeducaoCreditoDAEst com data de estorno no período (:dataInicial a :dataFinal,
-- trocados pelo código por datas entre aspas), com a dedução estornada (nrDeducao, nrAnoDeducao,
-- dtDeducao e nrAnoDivida de tceDeducaoCreditoDA, nulos quando não existe), quantos estornos repetem
-- o número/ano (qtdRegistrosEstorno) e o conjunto (nrAnoEstorno, nrDeducao, nrAnoDeducao,
-- cdControleLeiAto, dtEstorno) (qtdRegistrosEstornoDeducao), o tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo idAto é o cdControleLeiAto) (na
-- entidade :entidade) e o número anterior do ano (0 no primeiro).
SELECT t.idtcededucaocreditodaest AS idTceDeducaoCreditoDaEst,
       t.cdcontroleleiato         AS cdControleLeiAto,
       t.dtestorno                AS dtEstorno,
       t.vlestorno                AS vlEstorno,
       t.nrestorno                AS nrEstorno,
       t.nranoestorno             AS nrAnoEstorno,
       t.dsmotivo                 AS dsMotivo,
       d.nrdeducao                AS nrDeducao,
       d.nranodeducao             AS nrAnoDeducao,
       d.dtdeducao                AS dtDeducao,
       d.nranodivida              AS nrAnoDivida,
       t.qtdnumero                AS qtdRegistrosEstorno,
       (SELECT COUNT(*) FROM tceDeducaoCreditoDAEst o
         WHERE o.nranoestorno = t.nranoestorno
           AND o.nrdeducao IS NOT DISTINCT FROM t.nrdeducao
           AND o.nranodeducao IS NOT DISTINCT FROM t.nranodeducao
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtestorno IS NOT DISTINCT FROM t.dtestorno) AS qtdRegistrosEstornoDeducao,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopolei,
       COALESCE(t.nrestornoanterior, 0) AS nrEstornoAnterior
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtcededucaocreditodaest) AS nrestornoanterior
          FROM tceDeducaoCreditoDAEst e) t
  LEFT JOIN LATERAL (SELECT x.nrdeducao, x.nranodeducao, x.dtdeducao, x.nranodivida
                       FROM tceDeducaoCreditoDA x
                      WHERE x.nrdeducao = t.nrdeducao
                        AND x.nranodeducao = t.nranodeducao
                      ORDER BY x.idtcededucaocreditoda
                      LIMIT 1) d ON TRUE
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
