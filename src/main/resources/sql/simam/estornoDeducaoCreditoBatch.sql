-- Geração do Estorno de Dedução de Crédito do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas: os
-- itens já informados em deduções, tceDeducaoCancelamento, tceDeducaoPagamento e tceDeducaoParc, cuja origem foi
-- estornada no período. Uma linha por item:
-- 1. itens de cancelamento de débito estornados, pela data de estorno do item;
-- 2. pagamentos com desconto concedido estornados, pela data de estorno do pagamento;
-- 3. parcelamentos estornados, pela data do estorno do parcelamento.
-- Cada linha leva a dedução estornada, número e ano, o ato e o tipo de crédito da dedução, o valor
-- deduzido do item e os identificadores da origem; os identificadores que não se aplicam vão zero.
SELECT x.*
  FROM (
        SELECT h.nrdeducao            AS nrDeducao,
               h.nranodeducao         AS nrAnoDeducao,
               h.cdcontroleleiato     AS idAto,
               tcdi.dataestorno       AS dtEstorno,
               d.valor                AS vlEstorno,
               SUBSTR('Estorno do cancelamento de débito ' || d.idcancelamento || '/' || d.exercicio
                      || COALESCE('. ' || tcdi.observacao, ''), 1, 250) AS dsMotivo,
               d.entidade             AS entidade,
               d.exercicio            AS exercicio,
               d.idcancelamento AS idCancelamento,
               CAST(0 AS BIGINT) AS idPagamentoBloqueto,
               CAST(NULL AS BIGINT) AS idCreditoContribuinteItem,
               CAST(0 AS BIGINT) AS idParcelamento,
               CAST(0 AS BIGINT) AS idEstornoParcelamento,
               d.iddebitoparcelareceita AS idDebitoParcelaReceita,
               h.idtipocredito        AS idTipoCredito
          FROM tceDeducaoCancelamento d
          JOIN tceDeducaoCredito h
            ON h.idtcededucaocredito = d.idtcededucaocredito
          JOIN tribcancelamentodebitoitem tcdi
            ON tcdi.entidade = d.entidade
           AND tcdi.exercicio = d.exercicio
           AND tcdi.idcancelamento = d.idcancelamento
           AND tcdi.iddebitoparcelareceita = d.iddebitoparcelareceita
         WHERE d.entidade = :entidade
           AND tcdi.estornado = 'S'
           AND tcdi.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(d.valor, 0) <> 0
        UNION ALL
        SELECT h.nrdeducao,
               h.nranodeducao,
               h.cdcontroleleiato,
               tpd.dataestorno,
               d.valor,
               SUBSTR('Estorno do pagamento ' || tpb.pagamento || '/' || tpb.exerciciopagamento
                      || ' com desconto concedido', 1, 250),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(0 AS BIGINT),
               d.idpagamentobloqueto,
               CAST(NULL AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               d.iddebitoparcelareceita,
               h.idtipocredito
          FROM tceDeducaoPagamento d
          JOIN tceDeducaoCredito h
            ON h.idtcededucaocredito = d.idtcededucaocredito
          JOIN tribpagamentodebito tpd
            ON tpd.idpagamentobloqueto = d.idpagamentobloqueto
           AND tpd.iddebitoparcelareceita = d.iddebitoparcelareceita
          JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = d.idpagamentobloqueto
         WHERE tpb.entidade = :entidade
           AND tpd.estorno = TRUE
           AND tpd.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(d.valor, 0) <> 0
        UNION ALL
        SELECT h.nrdeducao,
               h.nranodeducao,
               h.cdcontroleleiato,
               tep.dataestorno,
               d.valor,
               SUBSTR('Estorno do parcelamento ' || d.idparcelamento || COALESCE('. ' || tep.motivo, ''), 1, 250),
               tp.entidade,
               CAST(NULL AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(NULL AS BIGINT),
               d.idparcelamento,
               tep.idestornoparcelamento,
               d.iddebitoparcelareceita,
               h.idtipocredito
          FROM tceDeducaoParc d
          JOIN tceDeducaoCredito h
            ON h.idtcededucaocredito = d.idtcededucaocredito
          JOIN tribparcelamento tp
            ON tp.idparcelamento = d.idparcelamento
          JOIN tribestornoparcelamento tep
            ON tep.idparcelamento = d.idparcelamento
         WHERE tp.entidade = :entidade
           AND tep.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tep.estornado, 'N') <> 'S'
           AND COALESCE(d.valor, 0) <> 0) x
 ORDER BY x.nrAnoDeducao, x.nrDeducao, x.idAto, x.dtEstorno, x.idTipoCredito
