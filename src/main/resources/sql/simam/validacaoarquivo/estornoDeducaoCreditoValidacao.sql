-- Validação das regras de importação do SIM-AM, Estorno de Dedução de Crédito: os estornos de
-- tceDeducaoCreditoEst com data de estorno no período (:dataInicial a :dataFinal, trocados pelo
-- código por datas entre aspas), com a dedução estornada (data, número/ano e ano do crédito de
-- tceDeducaoCredito, nulos quando não existe), o ato (idAto do cgAto da entidade :entidade) e o tipo
-- de escopo (idTipoEscopoLei), quantos estornos repetem o número/ano (nrRegistroEstorno) e o conjunto
-- (nrAnoEstorno, nrDeducao, nrAnoDeducao, cdControleLeiAto, dtEstorno) (nrRegistroDeducao).
SELECT t.idtcededucaocreditoest AS id,
       t.dtestorno              AS dtEstorno,
       t.vlestorno              AS vlEstorno,
       t.dsmotivo               AS dsMotivo,
       d.dtdeducao              AS dtDeducaoDeducaoCredito,
       d.nrdeducao              AS nrDeducaoDeducaoCredito,
       d.nranodeducao           AS nrAnoDeducaoDeducaoCredito,
       d.nranocredito           AS nrAnoCreditoDeducaoCredito,
       (SELECT MAX(ca.idato) FROM cgato ca
         WHERE ca.idato = t.cdcontroleleiato
           AND ca.entidade = :entidade) AS cdControleLeiAtoCgAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       t.qtdnumero              AS nrRegistroEstorno,
       (SELECT COUNT(*) FROM tceDeducaoCreditoEst o
         WHERE o.nranoestorno = t.nranoestorno
           AND o.nrdeducao IS NOT DISTINCT FROM t.nrdeducao
           AND o.nranodeducao IS NOT DISTINCT FROM t.nranodeducao
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtestorno IS NOT DISTINCT FROM t.dtestorno) AS nrRegistroDeducao
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero
          FROM tceDeducaoCreditoEst e) t
  LEFT JOIN LATERAL (SELECT x.nrdeducao, x.nranodeducao, x.dtdeducao, x.nranocredito
                       FROM tceDeducaoCredito x
                      WHERE x.nrdeducao = t.nrdeducao
                        AND x.nranodeducao = t.nranodeducao
                      ORDER BY x.idtcededucaocredito
                      LIMIT 1) d ON TRUE
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
