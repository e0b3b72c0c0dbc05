-- Validação das regras de importação do SIM-AM, Inscrição de Crédito em Dívida Ativa: os registros de
-- tceInscCreditoDA com data de inscrição no período (:dataInicial a :dataFinal, trocados pelo código
-- por datas entre aspas), com as marcas que dependem de outros registros: número/ano da dívida
-- repetido (duplicado), sequência numérica do ano sem quebra (sequenciaValida), operação 2, 3 ou 5,
-- lei/ato de escopo municipal (idTipoEscopoLei 22 no cgAto cujo idAto é o cdControleLeiAto, na
-- entidade :entidade), inscrição não anterior ao lançamento do crédito, valor não negativo, conjunto
-- da inscrição repetido no mesmo mês para a operação 3 (creditoRepetido) ou 2 e 5
-- (creditoRepetidoEmImplantacaoDeSaldoOuARestuirDeAnosAnteriores), implantação de saldo sem crédito
-- (implantacaoDeSaldoValida) e anos de crédito e de dívida a partir de 2023.
SELECT t.idtceinsccreditoda      AS idTceInscCreditoDa,
       t.nrdivida                AS nrDivida,
       t.nranodivida             AS nrAnoDivida,
       t.nrcredito               AS nrCredito,
       t.nranocredito            AS nrAnoCredito,
       t.idtipooperacaocredito   AS idTipoOperacaoCredito,
       t.idtiponaturezacredito   AS idTipoNaturezaCredito,
       t.idtipocredito           AS idTipoCredito,
       t.nranobase               AS nrAnoBase,
       t.dtinscricao             AS dtInscricao,
       t.vlinscricao             AS vlInscricao,
       t.qtdnumero > 1           AS duplicado,
       (t.nranterior IS NULL OR t.nrdivida - t.nranterior IN (0, 1)) AS sequenciaValida,
       COALESCE(t.idtipooperacaocredito IN (2, 3, 5), FALSE) AS tipoOperacaoCreditoValida,
       COALESCE((SELECT MAX(ca.idtipoescopolei)
                   FROM cgato ca
                  WHERE ca.idato = t.cdcontroleleiato
                    AND ca.entidade = :entidade) = 22, FALSE) AS escopoMunicipal,
       NOT EXISTS (SELECT 1 FROM tceLancCredito l
                    WHERE l.nrcredito = t.nrcredito
                      AND l.nranocredito = t.nranocredito
                      AND l.dtlancamento > t.dtinscricao) AS inscricaoDepoisDoLancamentoDeCredito,
       COALESCE(t.vlinscricao, 0) >= 0 AS valorPositivo,
       (t.qtdconjunto > 1 AND t.idtipooperacaocredito = 3) AS creditoRepetido,
       (t.qtdconjunto > 1 AND t.idtipooperacaocredito IN (2, 5)) AS creditoRepetidoEmImplantacaoDeSaldoOuARestuirDeAnosAnteriores,
       (COALESCE(t.idtipooperacaocredito, 0) <> 2 OR (t.nrcredito IS NULL AND t.nranocredito IS NULL)) AS implantacaoDeSaldoValida,
       COALESCE(t.nranocredito >= 2023, TRUE) AS nrAnoCreditoValido,
       COALESCE(t.nranodivida >= 2023, TRUE) AS nrAnoDividaValido
  FROM (SELECT i.*,
               COUNT(*) OVER (PARTITION BY i.nrdivida, i.nranodivida) AS qtdnumero,
               LAG(i.nrdivida) OVER (PARTITION BY i.nranodivida ORDER BY i.nrdivida, i.idtceinsccreditoda) AS nranterior,
               COUNT(*) OVER (PARTITION BY i.nranodivida, i.idtipooperacaocredito, i.nrcredito, i.nranocredito,
                                           i.idtiponaturezacredito, i.idtipocredito, i.nranobase, i.cdcontroleleiato,
                                           i.dtinscricao, i.nranoinscricao,
                                           EXTRACT(YEAR FROM i.dtinscricao), EXTRACT(MONTH FROM i.dtinscricao)) AS qtdconjunto
          FROM tceInscCreditoDA i) t
 WHERE t.dtinscricao BETWEEN :dataInicial AND :dataFinal
 ORDER BY t.nranodivida, t.nrdivida
