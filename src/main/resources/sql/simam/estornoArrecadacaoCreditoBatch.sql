-- Geração do Estorno de Arrecadação por Tipo de Crédito do SIM-AM para a entidade :entidade no
-- período :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre
-- aspas: os itens já informados em arrecadações cuja origem foi estornada no período. Uma linha por
-- item, com a arrecadação, número e ano, a data do estorno e o valor arrecadado do item:
-- 1. pagamentos estornados, estornos de pagamento com data no período, pelos itens do estorno;
-- 2. retenções contábeis estornadas no período, pelo valor total estornado;
-- 3. itens de crédito do contribuinte cujo crédito foi estornado no período.
-- Os identificadores que não se aplicam vão zero.
SELECT x.*
  FROM (SELECT a.nrarrecadacao             AS nrArrecadacao,
               a.nranoarrecadacao          AS nrAnoArrecadacao,
               ap.valor                    AS vlEstorno,
               tep.data                    AS dtEstorno,
               tepi.idpagamentobloqueto    AS idPagamentoBloqueto,
               CAST(0 AS BIGINT)           AS idCreditoContribuinteItem,
               tepi.iddebitoparcelareceita AS idDebitoParcelaReceita,
               CAST(0 AS BIGINT)           AS idRetencao
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi
            ON tepi.entidade = tep.entidade
           AND tepi.exercicio = tep.exercicio
           AND tepi.estorno = tep.estorno
          JOIN tceArrTipoCreditoPagamento ap
            ON ap.idpagamentobloqueto = tepi.idpagamentobloqueto
           AND ap.iddebitoparcelareceita = tepi.iddebitoparcelareceita
          JOIN tceArrecadacaoTipoCredito a
            ON a.idtcearrtipocredito = ap.idtcearrtipocredito
         WHERE tep.entidade = :entidade
           AND tep.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(ap.valor, 0) <> 0
        UNION ALL
        SELECT a.nrarrecadacao,
               a.nranoarrecadacao,
               rc.valortotalestorno,
               rc.dtestorno,
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               rc.idretencaocontabil
          FROM tceRetencaoContabil rc
          JOIN tceArrTipoCreditoRetencao ar
            ON ar.idretencaocontabil = rc.idretencaocontabil
          JOIN tceArrecadacaoTipoCredito a
            ON a.idtcearrtipocredito = ar.idtcearrtipocredito
         WHERE rc.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(rc.valortotalestorno, 0) <> 0
           AND NOT EXISTS (SELECT 1 FROM tceArrTipoCreditoRetencaoEst are
                            WHERE are.idretencaocontabil = rc.idretencaocontabil)
        UNION ALL
        SELECT a.nrarrecadacao,
               a.nranoarrecadacao,
               acc.valor,
               tcc.dataestorno,
               CAST(0 AS BIGINT),
               acc.idcreditocontribuinteitem,
               acc.iddebitoparcelareceita,
               CAST(0 AS BIGINT)
          FROM tceArrTipoCreditoCredContrib acc
          JOIN tceArrecadacaoTipoCredito a
            ON a.idtcearrtipocredito = acc.idtcearrtipocredito
          JOIN tribcreditocontribuinteitem tcci
            ON tcci.idcreditocontribuinteitem = acc.idcreditocontribuinteitem
          JOIN tribcreditocontribuinte tcc
            ON tcc.entidade = tcci.entidade
           AND tcc.exercicio = tcci.exercicio
           AND tcc.creditocontribuinte = tcci.creditocontribuinte
         WHERE tcc.entidade = :entidade
           AND tcc.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(acc.valor, 0) <> 0) x
 ORDER BY x.nrAnoArrecadacao, x.nrArrecadacao, x.dtEstorno
