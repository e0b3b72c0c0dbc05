-- Validação das regras de importação do SIM-AM, Estorno de Inscrição em Dívida Ativa: os estornos de
-- tceInscCreditoDAEst com data de estorno no período (:dataInicial a :dataFinal, trocados pelo código
-- por datas entre aspas), com as marcas: número/ano de estorno repetido (duplicado), sequência
-- numérica do ano sem quebra (sequenciaValida), lei/ato de escopo municipal (idTipoEscopoLei 22 no
-- cgAto cujo idAto é o cdControleLeiAto, na entidade :entidade), valor não negativo, motivo
-- com pelo menos 20 caracteres, quantas inscrições têm a dívida (qtdInscricoes) e quantos estornos
-- repetem o conjunto (nrAnoEstorno, nrDivida, nrAnoDivida, cdControleLeiAto, dtEstorno)
-- (qtdEstornosInscricao).
SELECT t.idtceinsccreditodaest AS idTceInscCreditoDaEst,
       t.nrestorno             AS nrEstorno,
       t.nranoestorno          AS nrAnoEstorno,
       t.nrdivida              AS nrDivida,
       t.nranodivida           AS nrAnoDivida,
       t.dtestorno             AS dtEstorno,
       t.vlestorno             AS vlEstorno,
       t.dsmotivo              AS dsMotivo,
       (SELECT COUNT(*) FROM tceInscCreditoDA i
         WHERE i.nrdivida = t.nrdivida
           AND i.nranodivida = t.nranodivida) AS qtdInscricoes,
       (SELECT COUNT(*) FROM tceInscCreditoDAEst o
         WHERE o.nranoestorno = t.nranoestorno
           AND o.nrdivida IS NOT DISTINCT FROM t.nrdivida
           AND o.nranodivida IS NOT DISTINCT FROM t.nranodivida
           AND o.cdcontroleleiato IS NOT DISTINCT FROM t.cdcontroleleiato
           AND o.dtestorno IS NOT DISTINCT FROM t.dtestorno) AS qtdEstornosInscricao,
       t.qtdnumero > 1 AS duplicado,
       (t.nrestornoanterior IS NULL OR t.nrestorno - t.nrestornoanterior IN (0, 1)) AS sequenciaValida,
       COALESCE((SELECT MAX(ca.idtipoescopolei)
                   FROM cgato ca
                  WHERE ca.idato = t.cdcontroleleiato
                    AND ca.entidade = :entidade) = 22, FALSE) AS escopoMunicipal,
       COALESCE(t.vlestorno, 0) >= 0 AS valorPositivo,
       COALESCE(LENGTH(t.dsmotivo), 0) >= 20 AS motivoMaiorQueVinteCaracteres
  FROM (SELECT e.*,
               COUNT(*) OVER (PARTITION BY e.nrestorno, e.nranoestorno) AS qtdnumero,
               LAG(e.nrestorno) OVER (PARTITION BY e.nranoestorno ORDER BY e.nrestorno, e.idtceinsccreditodaest) AS nrestornoanterior
          FROM tceInscCreditoDAEst e) t
 WHERE t.dtestorno BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranoestorno, t.nrestorno
