-- Validação das regras de importação do SIM-AM, Estorno de Atualização Monetária de Crédito: os
-- estornos de tceAtualizaMoneCredEst com data de estorno no período (:dataInicial a :dataFinal,
-- trocados pelo código por datas entre aspas), com a atualização estornada (nrAtualizacao,
-- nrAnoAtualizacao, dtAtualizacao e nrAnoCredito vêm de tceAtualizaMoneCred e ficam nulos quando ela não existe), o
-- número anterior do ano (0 no primeiro), quantos estornos repetem o número/ano (qtdRegistros) e o
-- tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo idAto é o cdControleLeiAto, na entidade :entidade).
SELECT t.idtceatualizamonecredest AS idTceAtualizaMoneCredEst,
       t.nrestorno                AS nrEstorno,
       t.nranoestorno             AS nrAnoEstorno,
       COALESCE(t.nrestornoanterior, 0) AS nrEstornoAnterior,
       a.nratualizacao            AS nrAtualizacao,
       a.nranoatualizacao         AS nrAnoAtualizacao,
       a.nranocredito             AS nrAnoCredito,
       t.dtestorno                AS dtEstorno,
       a.dtatualizacao            AS dtAtualizacao,
       t.vlestorno                AS vlEstorno,
       t.dsmotivo                 AS dsMotivo,
       t.cdcontroleleiato         AS cdControleLeiAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       t.qtdnumero                AS qtdRegistros
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtceatualizamonecredest) AS nrestornoanterior
          FROM tceAtualizaMoneCredEst e) t
  LEFT JOIN LATERAL (SELECT h.nratualizacao, h.nranoatualizacao, h.dtatualizacao, h.nranocredito
                       FROM tceAtualizaMoneCred h
                      WHERE h.nratualizacao = t.nratualizacao
                        AND h.nranoatualizacao = t.nranoatualizacao
                      LIMIT 1) a ON TRUE
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
