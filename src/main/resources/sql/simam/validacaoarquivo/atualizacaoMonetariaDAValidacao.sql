-- Validação das regras de importação do SIM-AM, Atualização Monetária de Crédito em Dívida Ativa: os
-- registros de tceAtualizaMoneCredDA com data de atualização no período (:dataInicial a :dataFinal,
-- trocados pelo código por datas entre aspas), com a dívida inscrita correspondente
-- (nrDivida/nrAnoDivida vêm de tceInscCreditoDA e ficam nulos quando a dívida não existe), o número
-- anterior do ano (0 no primeiro), quantos registros repetem o número/ano, quantos repetem o conjunto
-- dívida/tipo/lei/data (qtdRegistrosDivida) e o tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo idAto é o cdControleLeiAto) (na entidade :entidade).
SELECT t.idtceatualizamonecredda  AS idTceAtualizaMoneCredDA,
       t.nratualizacao            AS nrAtualizacao,
       t.nranoatualizacao         AS nrAnoAtualizacao,
       i.nrdivida                 AS nrDivida,
       i.nranodivida              AS nrAnoDivida,
       t.idtipocredito            AS idTipoCredito,
       t.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
       t.dtatualizacao            AS dtAtualizacao,
       t.vlatualizacao            AS vlAtualizacao,
       t.cdcontroleleiato         AS cdControleLeiAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       COALESCE(t.nranterior, 0)  AS nrAtualizacaoAnterior,
       t.qtdnumero                AS qtdRegistrosAtualizacaoDA,
       (SELECT COUNT(*) FROM tceAtualizaMoneCredDA o
         WHERE o.nranoatualizacao = t.nranoatualizacao
           AND o.nrdivida IS NOT DISTINCT FROM t.nrdivida
           AND o.nranodivida IS NOT DISTINCT FROM t.nranodivida
           AND o.idtipoatualizacaocredito IS NOT DISTINCT FROM t.idtipoatualizacaocredito
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtatualizacao IS NOT DISTINCT FROM t.dtatualizacao) AS qtdRegistrosDivida
  FROM (SELECT a.*,
               COUNT(*) OVER (PARTITION BY a.nratualizacao, a.nranoatualizacao) AS qtdnumero,
               LAG(a.nratualizacao) OVER (PARTITION BY a.nranoatualizacao ORDER BY a.nratualizacao, a.idtceatualizamonecredda) AS nranterior
          FROM tceAtualizaMoneCredDA a) t
  LEFT JOIN LATERAL (SELECT d.nrdivida, d.nranodivida
                       FROM tceInscCreditoDA d
                      WHERE d.nrdivida = t.nrdivida
                        AND d.nranodivida = t.nranodivida
                      LIMIT 1) i ON TRUE
 WHERE t.dtatualizacao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoatualizacao, t.nratualizacao
