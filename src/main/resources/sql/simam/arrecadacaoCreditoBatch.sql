-- Geração da Arrecadação por Tipo de Crédito do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas. Uma
-- linha por item, com o mês e o ano da data do item:
-- 1. pagamentos de parcelas/receitas com data de pagamento no período, tipo 1, pagamento;
-- 2. pagamentos reabilitados no período, estornos de pagamento reabilitados, tipo 1, com a
--    entidade, o exercício e o número do estorno;
-- 3. devoluções de crédito feitas no período, tipo 3, restituição, com a devolução e as sequências;
-- 4. retenções contábeis do período ainda sem arrecadação, origem 1, tipo 1, com o crédito do seu
--    lançamento.
-- Origem 1, crédito não inscrito, quando a situação legal é 0, com o crédito do lançamento de crédito
-- mais recente da parcela/receita; senão origem 2, dívida ativa, com a dívida da inscrição mais
-- recente. Tipo de crédito é a classificação do tipo da receita. Os identificadores que não se
-- aplicam vão nulos.
SELECT x.*
  FROM (
        SELECT tpd.idpagamentobloqueto AS idPagamentoBloqueto,
               CAST(NULL AS BIGINT) AS idCreditoContribuinteItem,
               CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END AS idTipoOrigemReceita,
               1 AS idTipoArrecadacao,
               tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
               tpd.valorpago AS vlArrecadacao,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nrcredito END AS nrCredito,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nranocredito END AS nrAnoCredito,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nrdivida END AS nrDivida,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nranodivida END AS nrAnoDivida,
               EXTRACT(MONTH FROM tp.datapagamento) AS nrMes,
               EXTRACT(YEAR FROM tp.datapagamento) AS nrAno,
               trt.classificacaoreceitatipo AS idTipoCredito,
               CAST(NULL AS BIGINT) AS idRetencaoContabil,
               CAST(NULL AS BIGINT) AS idDevolucaoCredito,
               CAST(NULL AS BIGINT) AS sequenciaItem,
               CAST(NULL AS BIGINT) AS sequenciaDebito,
               CAST(NULL AS BIGINT) AS entidade,
               CAST(NULL AS BIGINT) AS exercicio,
               CAST(NULL AS BIGINT) AS estornoPagamento,
               CAST(NULL AS BIGINT) AS idPagamentoCreditoReceita
          FROM tribpagamentodebito tpd
          JOIN tribpagamentobloqueto tpb
            ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp
            ON tp.entidade = tpb.entidade
           AND tp.exerciciopagamento = tpb.exerciciopagamento
           AND tp.pagamento = tpb.pagamento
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
          LEFT JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) cr ON TRUE
          LEFT JOIN LATERAL (SELECT ic.nrdivida, ic.nranodivida
                               FROM tceDebitoInscCreditoDA dic
                               JOIN tceInscCreditoDA ic ON ic.idtceinsccreditoda = dic.idtceinsccreditoda
                              WHERE dic.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY ic.dtinscricao DESC, ic.idtceinsccreditoda DESC
                              LIMIT 1) dv ON TRUE
         WHERE tpb.entidade = :entidade
           AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.valorpago, 0) <> 0
        UNION ALL
        SELECT tepi.idpagamentobloqueto,
               CAST(NULL AS BIGINT),
               CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END,
               1,
               tdpr.iddebitoparcelareceita,
               tpd.valorpago,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nrcredito END,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nranocredito END,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nrdivida END,
               CASE WHEN CASE WHEN COALESCE(tpd.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nranodivida END,
               EXTRACT(MONTH FROM tep.datareabilitacao),
               EXTRACT(YEAR FROM tep.datareabilitacao),
               trt.classificacaoreceitatipo,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               tepi.entidade,
               tepi.exercicio,
               tepi.estorno,
               CAST(NULL AS BIGINT)
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi
            ON tepi.entidade = tep.entidade
           AND tepi.exercicio = tep.exercicio
           AND tepi.estorno = tep.estorno
          JOIN tribpagamentodebito tpd
            ON tpd.idpagamentobloqueto = tepi.idpagamentobloqueto
           AND tpd.iddebitoparcelareceita = tepi.iddebitoparcelareceita
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tepi.iddebitoparcelareceita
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
          LEFT JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) cr ON TRUE
          LEFT JOIN LATERAL (SELECT ic.nrdivida, ic.nranodivida
                               FROM tceDebitoInscCreditoDA dic
                               JOIN tceInscCreditoDA ic ON ic.idtceinsccreditoda = dic.idtceinsccreditoda
                              WHERE dic.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY ic.dtinscricao DESC, ic.idtceinsccreditoda DESC
                              LIMIT 1) dv ON TRUE
         WHERE tep.entidade = :entidade
           AND tep.reabilitado = TRUE
           AND tep.datareabilitacao BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.valorpago, 0) <> 0
        UNION ALL
        SELECT tdcd.idpagamentobloqueto,
               CAST(NULL AS BIGINT),
               CASE WHEN COALESCE(tdp.situacaolegal, 0) = 0 THEN 1 ELSE 2 END,
               3,
               tdpr.iddebitoparcelareceita,
               tdcd.valordevolvido,
               CASE WHEN CASE WHEN COALESCE(tdp.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nrcredito END,
               CASE WHEN CASE WHEN COALESCE(tdp.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 1 THEN cr.nranocredito END,
               CASE WHEN CASE WHEN COALESCE(tdp.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nrdivida END,
               CASE WHEN CASE WHEN COALESCE(tdp.situacaolegal, 0) = 0 THEN 1 ELSE 2 END = 2 THEN dv.nranodivida END,
               EXTRACT(MONTH FROM tdc.data),
               EXTRACT(YEAR FROM tdc.data),
               trt.classificacaoreceitatipo,
               CAST(NULL AS BIGINT),
               tdc.iddevolucaocredito,
               tdcd.sequenciaitem,
               tdcd.sequenciadebito,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT)
          FROM tribdevolucaocredito tdc
          JOIN tribdevolucaocreditodebito tdcd
            ON tdcd.iddevolucaocredito = tdc.iddevolucaocredito
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdcd.iddebitoparcelareceita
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
          LEFT JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) cr ON TRUE
          LEFT JOIN LATERAL (SELECT ic.nrdivida, ic.nranodivida
                               FROM tceDebitoInscCreditoDA dic
                               JOIN tceInscCreditoDA ic ON ic.idtceinsccreditoda = dic.idtceinsccreditoda
                              WHERE dic.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY ic.dtinscricao DESC, ic.idtceinsccreditoda DESC
                              LIMIT 1) dv ON TRUE
         WHERE tdc.entidade = :entidade
           AND tdc.situacao = 'D'
           AND tdc.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tdcd.valordevolvido, 0) <> 0
        UNION ALL
        SELECT CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               1,
               1,
               CAST(NULL AS BIGINT),
               rc.valor,
               lc.nrcredito,
               lc.nranocredito,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               EXTRACT(MONTH FROM rc.dtlancamento),
               EXTRACT(YEAR FROM rc.dtlancamento),
               rc.idtipocredito,
               rc.idretencaocontabil,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT)
          FROM tceRetencaoContabil rc
          LEFT JOIN tceRetencaoLancCredito rl
            ON rl.idretencaocontabil = rc.idretencaocontabil
          LEFT JOIN tceLancCredito lc
            ON lc.idtcelanccredito = rl.idtcelanccredito
         WHERE rc.dtlancamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(rc.devolucao, FALSE) = FALSE
           AND NOT EXISTS (SELECT 1 FROM tceArrTipoCreditoRetencao ar
                            WHERE ar.idretencaocontabil = rc.idretencaocontabil)) x
 ORDER BY x.idTipoOrigemReceita, x.idTipoArrecadacao, x.nrAnoCredito, x.nrCredito, x.nrAnoDivida, x.nrDivida,
          x.nrAno, x.nrMes, x.idTipoCredito
