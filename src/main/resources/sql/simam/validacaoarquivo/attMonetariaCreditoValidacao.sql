-- Validação das regras de importação do SIM-AM, Atualização Monetária de Crédito: os registros de
-- tceAtualizaMoneCred com data de atualização no período (:dataInicial a :dataFinal, trocados pelo
-- código por datas entre aspas), com o crédito lançado correspondente (nrCredito/nrAnoCredito vêm de
-- tceLancCredito e ficam nulos quando o crédito não existe), o número anterior do ano (0 no primeiro),
-- quantos registros repetem o número/ano (qtdRegistrosAttMoneCredito), quantos repetem o conjunto
-- crédito/tipo/lei/data (nrAtualizacaoCredito) e o tipo de escopo da lei/ato (escopoLei: idTipoEscopoLei
-- do cgAto cujo idAto é o cdControleLeiAto, na entidade :entidade).
SELECT t.idtceatualizamonecred    AS idTceAtualizaMoneCred,
       t.nratualizacao            AS nrAtualizacao,
       t.nranoatualizacao         AS nrAnoAtualizacao,
       lc.nrcredito               AS nrCredito,
       lc.nranocredito            AS nrAnoCredito,
       t.idtipocredito            AS idTipoCredito,
       t.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
       t.dtatualizacao            AS dtAtualizacao,
       t.vlatualizacao            AS vlAtualizacao,
       COALESCE(t.nranterior, 0)  AS nrAtualizacaoAnterior,
       t.qtdnumero                AS qtdRegistrosAttMoneCredito,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       (SELECT COUNT(*) FROM tceAtualizaMoneCred o
         WHERE o.nranoatualizacao = t.nranoatualizacao
           AND o.nrcredito IS NOT DISTINCT FROM t.nrcredito
           AND o.nranocredito IS NOT DISTINCT FROM t.nranocredito
           AND o.idtipoatualizacaocredito IS NOT DISTINCT FROM t.idtipoatualizacaocredito
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtatualizacao IS NOT DISTINCT FROM t.dtatualizacao) AS nrAtualizacaoCredito
  FROM (SELECT a.*,
               COUNT(*) OVER (PARTITION BY a.nratualizacao, a.nranoatualizacao) AS qtdnumero,
               LAG(a.nratualizacao) OVER (PARTITION BY a.nranoatualizacao ORDER BY a.nratualizacao, a.idtceatualizamonecred) AS nranterior
          FROM tceAtualizaMoneCred a) t
  LEFT JOIN LATERAL (SELECT l.nrcredito, l.nranocredito
                       FROM tceLancCredito l
                      WHERE l.nrcredito = t.nrcredito
                        AND l.nranocredito = t.nranocredito
                      LIMIT 1) lc ON TRUE
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoatualizacao, t.nratualizacao
