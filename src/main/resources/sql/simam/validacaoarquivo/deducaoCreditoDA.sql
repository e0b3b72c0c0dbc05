-- Validação das regras de importação do SIM-AM, Dedução de Crédito em Dívida Ativa: as deduções de
-- tceDeducaoCreditoDA com data de dedução no período (:dataInicial a :dataFinal, trocados pelo código
-- por datas entre aspas), com a dívida inscrita (nrDivida/nrAnoDivida/dtInscricao de
-- tceInscCreditoDA, nulos quando não existe), o tipo de dedução TCE cadastrado (tipoTce de tribTipoDeducao), o
-- tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo idAto é o cdControleLeiAto, na entidade :entidade), quantas deduções repetem o conjunto
-- (nrAnoDeducao, nrDivida, nrAnoDivida, idTipoDeducaoCredito, cdControleLeiAto, dtDeducao)
-- (qtdRegistrosDivida) e o número/ano (qtdRegistrosDeducaoDa) e o número anterior do ano.
SELECT t.idtcededucaocreditoda AS idTceDeducaoCreditoDa,
       t.nrdeducao             AS nrDeducao,
       t.nranodeducao          AS nrAnoDeducao,
       i.nrdivida              AS nrDivida,
       i.nranodivida           AS nrAnoDivida,
       (SELECT MAX(td.tipotce) FROM tribTipoDeducao td
         WHERE td.tipotce = t.idtipodeducaocredito) AS tipoDeducao,
       t.cdcontroleleiato      AS cdControleLeiAto,
       t.dtdeducao             AS dtDeducao,
       t.vldeducao             AS vlDeducao,
       t.dsmotivo              AS dsMotivo,
       i.dtinscricao           AS dtInscricao,
       (SELECT COUNT(*) FROM tceDeducaoCreditoDA o
         WHERE o.nranodeducao = t.nranodeducao
           AND o.nrdivida IS NOT DISTINCT FROM t.nrdivida
           AND o.nranodivida IS NOT DISTINCT FROM t.nranodivida
           AND o.idtipodeducaocredito IS NOT DISTINCT FROM t.idtipodeducaocredito
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtdeducao IS NOT DISTINCT FROM t.dtdeducao) AS qtdRegistrosDivida,
       t.qtdnumero             AS qtdRegistrosDeducaoDa,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopolei,
       COALESCE(t.nranterior, 0) AS nrDeducaoAnterior
  FROM (SELECT d.*,
               COUNT(*) OVER (PARTITION BY d.nrdeducao, d.nranodeducao) AS qtdnumero,
               LAG(d.nrdeducao) OVER (PARTITION BY d.nranodeducao ORDER BY d.nrdeducao, d.idtcededucaocreditoda) AS nranterior
          FROM tceDeducaoCreditoDA d) t
  LEFT JOIN LATERAL (SELECT x.nrdivida, x.nranodivida, MIN(x.dtinscricao) AS dtinscricao
                       FROM tceInscCreditoDA x
                      WHERE x.nrdivida = t.nrdivida
                        AND x.nranodivida = t.nranodivida
                      GROUP BY x.nrdivida, x.nranodivida) i ON TRUE
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodeducao, t.nrdeducao
