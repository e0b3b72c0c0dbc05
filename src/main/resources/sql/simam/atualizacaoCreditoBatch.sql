-- Geração da Atualização Monetária de Crédito do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas, para
-- os créditos não inscritos em dívida ativa, situação legal 0. Uma linha por item e tipo de
-- atualização, juros 1, multa 2 e correção 3, com valor:
-- 1. juros, multa e correção pagos nos pagamentos do período;
-- 2. juros, multa e correção dos reajustes não estornados do período;
-- 3. juros, multa e correção dos pagamentos reabilitados no período, com a entidade, o exercício e o
--    número do estorno reabilitado.
-- O crédito é o lançamento de crédito mais recente da parcela/receita, vazio quando não há; o tipo de
-- crédito é a classificação do tipo da receita; o controle de lei/ato é o fundamento legal da
-- dívida. As atualizações de parcelamento vêm de outro passo.
SELECT x.*
  FROM (
        SELECT v.tipo AS idTipoAtualizacaoCredito,
               tp.datapagamento AS dtAtualizacao,
               nr.nr AS nrCredito,
               nr.nrano AS nrAnoCredito,
               tpd.idpagamentobloqueto AS idPagamentoBloqueto,
               tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
               CAST(NULL AS BIGINT) AS idCreditoContribuinteItem,
               CAST(NULL AS BIGINT) AS idParcelamento,
               CAST(NULL AS BIGINT) AS idEstornoParcelamento,
               CAST(NULL AS BIGINT) AS idReajuste,
               v.valor AS vlAtualizacao,
               tg.fundamentolegal AS cdControleLeiAto,
               trt.classificacaoreceitatipo AS idTipoCredito,
               CAST(NULL AS BIGINT) AS entidade,
               CAST(NULL AS BIGINT) AS exercicio,
               CAST(NULL AS BIGINT) AS estornoPagamento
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
          JOIN tribguiarecolhimento tg
            ON tg.entidade = tdpr.entidade
           AND tg.exercicio = tdpr.exercicio
           AND tg.guiarecolhimento = tdpr.guiarecolhimento
          JOIN tribreceita tr
            ON tr.receita = tdpr.receita
           AND tr.exercicio = tdpr.exercicio
          JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN LATERAL (SELECT lc.nrcredito AS nr, lc.nranocredito AS nrano
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) nr ON TRUE
         CROSS JOIN LATERAL (VALUES (1, tpd.valorjuros), (2, tpd.valormulta), (3, tpd.valorcorrecao)) v (tipo, valor)
         WHERE tpb.entidade = :entidade
           AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.situacaolegal, tdp.situacaolegal, 0) = 0
           AND COALESCE(v.valor, 0) <> 0
        UNION ALL
        SELECT v.tipo,
               trj.data,
               nr.nr,
               nr.nrano,
               CAST(NULL AS BIGINT),
               tdpr.iddebitoparcelareceita,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               trj.id,
               v.valor,
               tg.fundamentolegal,
               trt.classificacaoreceitatipo,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT)
          FROM tribreajuste trj
          JOIN tribdebitoparcelarecreajuste tdprr
            ON tdprr.idreajuste = trj.id
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = tdprr.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
          JOIN tribguiarecolhimento tg
            ON tg.entidade = tdpr.entidade
           AND tg.exercicio = tdpr.exercicio
           AND tg.guiarecolhimento = tdpr.guiarecolhimento
          JOIN tribreceita tr
            ON tr.receita = tdpr.receita
           AND tr.exercicio = tdpr.exercicio
          JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN LATERAL (SELECT lc.nrcredito AS nr, lc.nranocredito AS nrano
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) nr ON TRUE
         CROSS JOIN LATERAL (VALUES (1, tdprr.valorjuros), (2, tdprr.valormulta), (3, tdprr.valorcorrecao)) v (tipo, valor)
         WHERE trj.entidade = :entidade
           AND trj.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(trj.estornado, 'N') <> 'S'
           AND COALESCE(tdp.situacaolegal, 0) = 0
           AND COALESCE(v.valor, 0) <> 0
        UNION ALL
        SELECT v.tipo,
               tep.datareabilitacao,
               nr.nr,
               nr.nrano,
               tepi.idpagamentobloqueto,
               tdpr.iddebitoparcelareceita,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               v.valor,
               tg.fundamentolegal,
               trt.classificacaoreceitatipo,
               tepi.entidade,
               tepi.exercicio,
               tepi.estorno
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
          JOIN tribguiarecolhimento tg
            ON tg.entidade = tdpr.entidade
           AND tg.exercicio = tdpr.exercicio
           AND tg.guiarecolhimento = tdpr.guiarecolhimento
          JOIN tribreceita tr
            ON tr.receita = tdpr.receita
           AND tr.exercicio = tdpr.exercicio
          JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN LATERAL (SELECT lc.nrcredito AS nr, lc.nranocredito AS nrano
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) nr ON TRUE
         CROSS JOIN LATERAL (VALUES (1, tpd.valorjuros), (2, tpd.valormulta), (3, tpd.valorcorrecao)) v (tipo, valor)
         WHERE tep.entidade = :entidade
           AND tep.reabilitado = TRUE
           AND tep.datareabilitacao BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.situacaolegal, tdp.situacaolegal, 0) = 0
           AND COALESCE(v.valor, 0) <> 0) x
 ORDER BY x.idTipoAtualizacaoCredito, x.nrAnoCredito, x.nrCredito, x.dtAtualizacao, x.cdControleLeiAto, x.idTipoCredito
