-- Validação das regras de importação do SIM-AM, Dedução de Crédito: as deduções de tceDeducaoCredito
-- com data de dedução no período (:dataInicial a :dataFinal, trocados pelo código por datas entre
-- aspas), com o crédito lançado (nrCreditoLancCredito/nrAnoCreditoLancCredito/dtLancamentoCredito de
-- tceLancCredito, nulos quando não existe), o tipo de dedução TCE cadastrado (tipoTce de tribTipoDeducao), o ato
-- (idAto do cgAto da entidade :entidade) e o tipo de escopo (idTipoEscopoLei), quantas deduções repetem o
-- número/ano (nrRegistroDeducao) e o conjunto (nrAnoDeducao, nrCredito, nrAnoCredito,
-- idTipoDeducaoCredito, cdControleLeiAto, dtDeducao) (nrRegistroCredito) e o número anterior do ano
-- (0 no primeiro).
SELECT t.idtcededucaocredito   AS id,
       t.nrdeducao             AS nrDeducao,
       t.nranodeducao          AS nrAnoDeducao,
       t.nrcredito             AS nrCredito,
       t.nranocredito          AS nrAnoCredito,
       lc.nrcredito            AS nrCreditoLancCredito,
       lc.nranocredito         AS nrAnoCreditoLancCredito,
       (SELECT MAX(td.tipotce) FROM tribTipoDeducao td
         WHERE td.tipotce = t.idtipodeducaocredito) AS tipoDeducaoTribTipoDeducao,
       (SELECT MAX(ca.idato) FROM cgato ca
         WHERE ca.idato = t.cdcontroleleiato
           AND ca.entidade = :entidade) AS cdControleLeiAtoCgAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       t.vldeducao             AS vlDeducao,
       t.dtdeducao             AS dtDeducao,
       lc.dtlancamento         AS dtLancamentoCredito,
       t.dsmotivo              AS dsMotivo,
       t.qtdnumero             AS nrRegistroDeducao,
       (SELECT COUNT(*) FROM tceDeducaoCredito o
         WHERE o.nranodeducao = t.nranodeducao
           AND o.nrcredito IS NOT DISTINCT FROM t.nrcredito
           AND o.nranocredito IS NOT DISTINCT FROM t.nranocredito
           AND o.idtipodeducaocredito IS NOT DISTINCT FROM t.idtipodeducaocredito
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtdeducao IS NOT DISTINCT FROM t.dtdeducao) AS nrRegistroCredito,
       COALESCE(t.nranterior, 0) AS nrDeducaoAnterior
  FROM (SELECT d.*,
               COUNT(*) OVER (PARTITION BY d.nrdeducao, d.nranodeducao) AS qtdnumero,
               LAG(d.nrdeducao) OVER (PARTITION BY d.nranodeducao ORDER BY d.nrdeducao, d.idtcededucaocredito) AS nranterior
          FROM tceDeducaoCredito d) t
  LEFT JOIN LATERAL (SELECT l.nrcredito, l.nranocredito, MIN(l.dtlancamento) AS dtlancamento
                       FROM tceLancCredito l
                      WHERE l.nrcredito = t.nrcredito
                        AND l.nranocredito = t.nranocredito
                      GROUP BY l.nrcredito, l.nranocredito) lc ON TRUE
 WHERE t.dtdeducao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodeducao, t.nrdeducao
