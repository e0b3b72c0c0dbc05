-- Validação das regras de importação do SIM-AM, Estorno de Atualização Monetária de Crédito em
-- Dívida Ativa: os estornos de tceAtualizaMoneCredDAEst com data de estorno no período (:dataInicial
-- a :dataFinal, trocados pelo código por datas entre aspas), com a data da atualização estornada
-- (tceAtualizaMoneCredDA de mesmo número/ano), quantas atualizações têm aquele número/ano
-- (nrRegistrosDA), quantos estornos repetem o número/ano do estorno (nrRegistrosEstorno) e o conjunto
-- (nrAnoEstorno, nrAtualizacao, nrAnoAtualizacao, cdControleLeiAto, dtEstorno)
-- (nrRegistrosEstornoAgrupado), número do estorno ausente, quebra da sequência do ano em relação ao
-- estorno anterior e o tipo de escopo da lei/ato (idTipoEscopoLei do cgAto cujo idAto é o cdControleLeiAto) (na entidade :entidade).
SELECT t.idtceatualizamonecreddaest AS idTceAtualizaMoneCredDAEst,
       t.nrestorno                  AS nrEstorno,
       t.nranoestorno               AS nrAnoEstorno,
       t.nratualizacao              AS nrAtualizacao,
       t.nranoatualizacao           AS nrAnoAtualizacao,
       t.dtestorno                  AS dtEstorno,
       (SELECT MIN(a.dtatualizacao) FROM tceAtualizaMoneCredDA a
         WHERE a.nratualizacao = t.nratualizacao
           AND a.nranoatualizacao = t.nranoatualizacao) AS dtAtualizacao,
       (SELECT MIN(a.nranodivida) FROM tceAtualizaMoneCredDA a
         WHERE a.nratualizacao = t.nratualizacao
           AND a.nranoatualizacao = t.nranoatualizacao) AS nrAnoDivida,
       t.vlestorno                  AS vlEstorno,
       t.dsmotivo                   AS dsMotivo,
       t.cdcontroleleiato           AS cdControleLeiAto,
       (SELECT MAX(ca.idtipoescopolei) FROM cgato ca WHERE ca.idato = t.cdcontroleleiato AND ca.entidade = :entidade) AS escopoLei,
       (SELECT COUNT(*) FROM tceAtualizaMoneCredDA a
         WHERE a.nratualizacao = t.nratualizacao
           AND a.nranoatualizacao = t.nranoatualizacao) AS nrRegistrosDA,
       t.qtdnumero                  AS nrRegistrosEstorno,
       (SELECT COUNT(*) FROM tceAtualizaMoneCredDAEst o
         WHERE o.nranoestorno = t.nranoestorno
           AND o.nratualizacao IS NOT DISTINCT FROM t.nratualizacao
           AND o.nranoatualizacao IS NOT DISTINCT FROM t.nranoatualizacao
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtestorno IS NOT DISTINCT FROM t.dtestorno) AS nrRegistrosEstornoAgrupado,
       t.nrestorno IS NULL          AS nrEstornoOuNrEstornoAnteriorNull,
       COALESCE(t.nrestorno - t.nrestornoanterior NOT IN (0, 1), FALSE) AS nrEstornoQuebrandoSequencia
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtceatualizamonecreddaest) AS nrestornoanterior
          FROM tceAtualizaMoneCredDAEst e) t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
