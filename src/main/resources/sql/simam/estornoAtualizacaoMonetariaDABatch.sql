-- Geração do Estorno de Atualização Monetária de Crédito em Dívida Ativa do SIM-AM para a entidade :entidade no
-- período :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre
-- aspas: os itens já informados em atualizações, tceAtualizaMonePagamentoDA, tceAtualizaMoneReajusteDA e tceAtualizaMoneParcDA,
-- cuja origem foi estornada no período. Uma linha por item:
-- 1. pagamentos estornados, estornos de pagamento com data no período, pelos itens do estorno;
-- 2. reajustes estornados, estornos de reajuste com data no período, com o estorno e o reajuste;
-- 3. parcelamentos estornados, pela data do estorno do parcelamento.
-- Cada linha leva a atualização estornada, número e ano, o ato, o tipo de atualização e o tipo de
-- crédito da atualização, o valor atualizado do item e os identificadores da origem; os
-- identificadores que não se aplicam vão zero.
SELECT x.*
  FROM (
        SELECT h.nratualizacao AS nrAtualizacao,
               h.nranoatualizacao AS nrAnoAtualizacao,
               h.cdcontroleleiato AS idAto,
               tep.data AS dtEstorno,
               d.valor AS vlEstorno,
               SUBSTR('Estorno do pagamento ' || tep.pagamento || '/' || tep.exerciciopagamento || COALESCE('. ' || tep.motivoestorno, ''), 1, 250) AS dsMotivo,
               d.idpagamentobloqueto AS idPagamentoBloqueto,
               CAST(0 AS BIGINT) AS idParcelamento,
               CAST(0 AS BIGINT) AS idEstornoParcelamento,
               CAST(0 AS BIGINT) AS idCreditoContribuinteItem,
               d.iddebitoparcelareceita AS idDebitoParcelaReceita,
               h.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
               h.idtipocredito AS idTipoCredito,
               CAST(0 AS BIGINT) AS idReajuste,
               CAST(0 AS BIGINT) AS idEstornoReajuste
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi
            ON tepi.entidade = tep.entidade
           AND tepi.exercicio = tep.exercicio
           AND tepi.estorno = tep.estorno
          JOIN tceAtualizaMonePagamentoDA d
            ON d.idpagamentobloqueto = tepi.idpagamentobloqueto
           AND d.iddebitoparcelareceita = tepi.iddebitoparcelareceita
          JOIN tceAtualizaMoneCredDA h
            ON h.idtceatualizamonecredda = d.idtceatualizamonecredda
         WHERE tep.entidade = :entidade
           AND tep.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(d.valor, 0) <> 0
        UNION ALL
        SELECT h.nratualizacao,
               h.nranoatualizacao,
               h.cdcontroleleiato,
               ter.data,
               d.valor,
               SUBSTR('Estorno do reajuste ' || ter.idreajuste || COALESCE('. ' || ter.observacao, ''), 1, 250),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT),
               d.iddebitoparcelareceita,
               h.idtipoatualizacaocredito,
               h.idtipocredito,
               d.idreajuste,
               ter.id
          FROM tribestornoreajuste ter
          JOIN tceAtualizaMoneReajusteDA d
            ON d.idreajuste = ter.idreajuste
          JOIN tceAtualizaMoneCredDA h
            ON h.idtceatualizamonecredda = d.idtceatualizamonecredda
         WHERE ter.entidade = :entidade
           AND ter.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(d.valor, 0) <> 0
        UNION ALL
        SELECT h.nratualizacao,
               h.nranoatualizacao,
               h.cdcontroleleiato,
               tep.dataestorno,
               d.valor,
               SUBSTR('Estorno do parcelamento ' || d.idparcelamento || COALESCE('. ' || tep.motivo, ''), 1, 250),
               CAST(0 AS BIGINT),
               d.idparcelamento,
               tep.idestornoparcelamento,
               CAST(0 AS BIGINT),
               d.iddebitoparcelareceita,
               h.idtipoatualizacaocredito,
               h.idtipocredito,
               CAST(0 AS BIGINT),
               CAST(0 AS BIGINT)
          FROM tribestornoparcelamento tep
          JOIN tribparcelamento tp
            ON tp.idparcelamento = tep.idparcelamento
          JOIN tceAtualizaMoneParcDA d
            ON d.idparcelamento = tep.idparcelamento
          JOIN tceAtualizaMoneCredDA h
            ON h.idtceatualizamonecredda = d.idtceatualizamonecredda
         WHERE tp.entidade = :entidade
           AND tep.dataestorno BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tep.estornado, 'N') <> 'S'
           AND COALESCE(d.valor, 0) <> 0) x
 ORDER BY x.nrAnoAtualizacao, x.nrAtualizacao, x.dtEstorno, x.idAto, x.idTipoAtualizacaoCredito, x.idTipoCredito
