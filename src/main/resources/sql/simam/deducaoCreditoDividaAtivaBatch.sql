-- Geração da Dedução de Crédito em Dívida Ativa do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas, para
-- as parcelas em dívida ativa ou em juízo, situação legal diferente de 0. Uma linha por item:
-- 1. itens dos cancelamentos de débito do período cujo tipo de dedução, do motivo ou do
--    cancelamento, tem tipo TCE de 1 a 6, com o ato do motivo ou do cancelamento e o motivo;
-- 2. descontos concedidos nos pagamentos do período, não estornados, com o tipo TCE do motivo de
--    desconto do boleto, ou 6, descontos concedidos, e o ato do motivo.
-- A dívida é a inscrição em dívida ativa mais recente da parcela/receita, vazia quando não há; o
-- tipo de crédito é a classificação do tipo da receita.
SELECT x.*
  FROM (
        SELECT nr.nrdivida                                   AS nrDivida,
               nr.nranodivida                                AS nrAnoDivida,
               td.tipotce                                AS idTipoDeducaoCredito,
               cd.datacancelamento                       AS dtDeducao,
               COALESCE(md.idato, cd.idato)              AS cdControleLeiAto,
               SUBSTR(COALESCE(md.descricao || '. ', '') || COALESCE(cd.motivo, ''), 1, 250) AS dsMotivo,
               tcdi.valor                                AS valor,
               tcdi.entidade                             AS entidade,
               tcdi.exercicio                            AS exercicio,
               tcdi.idcancelamento                       AS idCancelamento,
               CAST(NULL AS BIGINT)                      AS idPagamentoBloqueto,
               tdpr.iddebitoparcelareceita               AS idDebitoParcelaReceita,
               CAST(NULL AS BIGINT)                      AS idCreditoContribuinteItem,
               CAST(NULL AS BIGINT)                      AS idParcelamento,
               CAST(NULL AS BIGINT)                      AS idEstornoParcelamento,
               trt.classificacaoreceitatipo              AS idTipoCredito,
               CAST(NULL AS BIGINT)                      AS estornoPagamento
          FROM tribcancelamentodebito cd
          LEFT JOIN tribmotivodesconto md
            ON md.motivodesconto = cd.motivocancelamento
          JOIN tribtipodeducao td
            ON td.tipodeducao = COALESCE(md.tipodeducao, cd.tipodeducao)
          JOIN tribcancelamentodebitoitem tcdi
            ON tcdi.entidade = cd.entidade
           AND tcdi.exercicio = cd.exercicio
           AND tcdi.idcancelamento = cd.idcancelamento
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  JOIN tribreceita tr
    ON tr.receita = tdpr.receita
   AND tr.exercicio = tdpr.exercicio
  JOIN tribreceitatipo trt
    ON trt.tiporeceita = tr.tiporeceita
  LEFT JOIN LATERAL (SELECT i.nrdivida, i.nranodivida
                       FROM tceDebitoInscCreditoDA dic
                       JOIN tceInscCreditoDA i ON i.idtceinsccreditoda = dic.idtceinsccreditoda
                      WHERE dic.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                      ORDER BY i.dtinscricao DESC, i.idtceinsccreditoda DESC
                      LIMIT 1) nr ON TRUE
         WHERE cd.entidade = :entidade
           AND cd.datacancelamento BETWEEN :dataInicial AND :dataFinal
           AND td.tipotce BETWEEN 1 AND 6
           AND COALESCE(tdp.situacaolegal, 0) <> 0
           AND COALESCE(tcdi.estornado, 'N') <> 'S'
           AND COALESCE(tcdi.valor, 0) <> 0
        UNION ALL
        SELECT nr.nrdivida,
               nr.nranodivida,
               COALESCE(tdd.tipotce, 6),
               tp.datapagamento,
               md.idato,
               SUBSTR(COALESCE(md.descricao, 'Desconto concedido no pagamento'), 1, 250),
               tpd.valordesconto,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               tpd.idpagamentobloqueto,
               tdpr.iddebitoparcelareceita,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               trt.classificacaoreceitatipo,
               CAST(NULL AS BIGINT)
          FROM tribpagamentodebito tpd
          JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp
            ON tp.entidade = tpb.entidade
           AND tp.exerciciopagamento = tpb.exerciciopagamento
           AND tp.pagamento = tpb.pagamento
          LEFT JOIN tribmotivodesconto md
            ON md.motivodesconto = tpb.motivodesconto
          LEFT JOIN tribtipodeducao tdd
            ON tdd.tipodeducao = md.tipodeducao
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  JOIN tribreceita tr
    ON tr.receita = tdpr.receita
   AND tr.exercicio = tdpr.exercicio
  JOIN tribreceitatipo trt
    ON trt.tiporeceita = tr.tiporeceita
  LEFT JOIN LATERAL (SELECT i.nrdivida, i.nranodivida
                       FROM tceDebitoInscCreditoDA dic
                       JOIN tceInscCreditoDA i ON i.idtceinsccreditoda = dic.idtceinsccreditoda
                      WHERE dic.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                      ORDER BY i.dtinscricao DESC, i.idtceinsccreditoda DESC
                      LIMIT 1) nr ON TRUE
         WHERE tpb.entidade = :entidade
           AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.estorno, FALSE) = FALSE
           AND COALESCE(tdp.situacaolegal, 0) <> 0
           AND COALESCE(tpd.valordesconto, 0) <> 0) x
 ORDER BY x.nrAnoDivida, x.nrDivida, x.idTipoDeducaoCredito, x.cdControleLeiAto, x.dtDeducao, x.idTipoCredito
