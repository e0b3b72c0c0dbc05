-- Geração da Inscrição de Crédito em Dívida Ativa do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas. Uma
-- linha por parcela/receita:
-- 1. as parcelas inscritas em dívida ativa no período, situação legal 1 ou 2 com data de dívida ativa
--    no período, operação 3;
-- 2. as parcelas em dívida ativa de exercícios anteriores devolvidas no período, operação 4 no
--    lançamento e aqui operação 5, dívidas a restituir, com a devolução e as sequências do item.
-- O crédito de origem é o lançamento de crédito mais recente da parcela/receita, vazio quando não há;
-- o ano base é o do crédito, ou o exercício do débito. Tipo de crédito é a classificação do tipo da
-- receita; natureza 1 quando a classificação é tributável, senão 2; controle de lei/ato é o
-- fundamento legal da dívida.
SELECT x.*
  FROM (SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END AS idTipoNaturezaCredito,
               trt.classificacaoreceitatipo                       AS idTipoCredito,
               3                                                  AS idTipoOperacaoCredito,
               tdp.datadividaativa                                AS dtInscricao,
               tdp.datavencimento                                 AS dataVencimento,
               tdpr.valor                                         AS vlInscricao,
               tdpr.iddebitoparcelareceita                        AS idDebitoParcelaTributoDestino,
               td.formacorrecao                                   AS formaCorrecao,
               tg.idkey                                           AS idDivida,
               tdpr.entidade                                      AS entidade,
               tdpr.exercicio                                     AS exercicio,
               COALESCE(lc.nranobase, tdpr.exercicio)             AS nrAnoBase,
               tg.fundamentolegal                                 AS cdControleLeiAto,
               lc.nrcredito                                       AS nrCredito,
               lc.nranocredito                                    AS nrAnoCredito,
               CAST(NULL AS BIGINT)                               AS idDevolucaoCredito,
               CAST(NULL AS BIGINT)                               AS sequenciaItem,
               CAST(NULL AS BIGINT)                               AS sequenciaDebito
          FROM tribdebitoparcelareceita tdpr
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade
           AND tdp.exercicio = tdpr.exercicio
           AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral
           AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida
           AND tdp.parcela = tdpr.parcela
          JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          JOIN tribguiarecolhimento tg
            ON tg.entidade = tdpr.entidade
           AND tg.exercicio = tdpr.exercicio
           AND tg.guiarecolhimento = tdpr.guiarecolhimento
          JOIN tribreceita tr
            ON tr.receita = tdpr.receita
           AND tr.exercicio = tdpr.exercicio
          JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN tribclassificacaoreceitatipo tcrt
            ON tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo
          LEFT JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito, lc.nranobase
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) lc ON TRUE
         WHERE tdpr.entidade = :entidade
           AND tdp.situacaolegal IN (1, 2)
           AND tdp.datadividaativa BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tdpr.valor, 0) <> 0
        UNION ALL
        SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END,
               trt.classificacaoreceitatipo,
               5,
               tdc.data,
               tdp.datavencimento,
               tdcd.valordevolvido,
               tdpr.iddebitoparcelareceita,
               td.formacorrecao,
               tg.idkey,
               tdpr.entidade,
               tdpr.exercicio,
               COALESCE(lc.nranobase, tdpr.exercicio),
               tg.fundamentolegal,
               lc.nrcredito,
               lc.nranocredito,
               tdc.iddevolucaocredito,
               tdcd.sequenciaitem,
               tdcd.sequenciadebito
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
          JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
          JOIN tribguiarecolhimento tg
            ON tg.entidade = tdpr.entidade
           AND tg.exercicio = tdpr.exercicio
           AND tg.guiarecolhimento = tdpr.guiarecolhimento
          JOIN tribreceita tr
            ON tr.receita = tdpr.receita
           AND tr.exercicio = tdpr.exercicio
          JOIN tribreceitatipo trt
            ON trt.tiporeceita = tr.tiporeceita
          LEFT JOIN tribclassificacaoreceitatipo tcrt
            ON tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo
          LEFT JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito, lc.nranobase
                               FROM tceDebitoLancCredito dlc
                               JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                              WHERE dlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                              ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                              LIMIT 1) lc ON TRUE
         WHERE tdc.entidade = :entidade
           AND tdc.situacao = 'D'
           AND tdc.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tdp.situacaolegal, 0) <> 0
           AND tdpr.exercicio < EXTRACT(YEAR FROM CAST(:dataInicial AS DATE))
           AND COALESCE(tdcd.valordevolvido, 0) <> 0) x
 ORDER BY x.idTipoOperacaoCredito, x.nrAnoCredito, x.nrCredito, x.idTipoNaturezaCredito, x.idTipoCredito,
          x.nrAnoBase, x.cdControleLeiAto, x.dtInscricao, x.idDebitoParcelaTributoDestino
