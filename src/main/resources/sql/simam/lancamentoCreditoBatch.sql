-- Geração do Lançamento de Crédito do SIM-AM para a entidade :entidade no período :dataInicial a
-- :dataFinal, trocados pelo código por valores literais, as datas entre aspas. Uma linha por item:
-- 1. as parcelas/receitas dos débitos lançados no período, operação 1, exceto os débitos gerados por
--    parcelamento ou reparcelamento, que se ligam aos créditos de origem pela referência de origem;
-- 2. as retenções contábeis do período ainda sem lançamento, operação 1, com o controle de lei/ato
--    do parâmetro geral LEIATORETENCAOLANCCRED do módulo tributário;
-- 3. os débitos não inscritos em dívida ativa de exercícios anteriores devolvidos no período,
--    operação 4, créditos a restituir, com a devolução e as sequências do item.
-- Tipo de crédito é a classificação do tipo da receita; natureza 1 quando a classificação é
-- tributável, senão 2; controle de lei/ato é o fundamento legal da dívida. Linhas que não são de
-- retenção levam idRetencaoContabil 0.
SELECT x.*
  FROM (SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END AS idTipoNaturezaCredito,
               trt.classificacaoreceitatipo                       AS idTipoCredito,
               1                                                  AS idTipoOperacaoCredito,
               COALESCE(tdp.datalancamento, td.datalancamento)    AS dtLancamento,
               tdp.datavencimento                                 AS dataVencimento,
               tdpr.valor                                         AS vlLancamento,
               tdpr.iddebitoparcelareceita                        AS idDebitoParcelaReceita,
               tdpr.entidade                                      AS entidade,
               tdpr.exercicio                                     AS exercicio,
               tg.idkey                                           AS idDivida,
               td.formacorrecao                                   AS formaCorrecao,
               tg.fundamentolegal                                 AS cdControleLeiAto,
               CAST(0 AS BIGINT)                                  AS idRetencaoContabil,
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
         WHERE tdpr.entidade = :entidade
           AND COALESCE(tdp.datalancamento, td.datalancamento) BETWEEN :dataInicial AND :dataFinal
           AND td.idparcelamento IS NULL
           AND td.idreparcelamento IS NULL
           AND COALESCE(tdpr.valor, 0) <> 0
        UNION ALL
        SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END,
               rc.idtipocredito,
               1,
               rc.dtlancamento,
               rc.dtlancamento,
               rc.valor,
               CAST(NULL AS BIGINT),
               CAST(:entidade AS BIGINT),
               CAST(:exercicio AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               (SELECT MAX(CAST(pg.valor AS BIGINT))
                  FROM parametrogeral pg
                 WHERE pg.parametro = 'LEIATORETENCAOLANCCRED'
                   AND pg.modulo = '05'
                   AND pg.valor ~ '^[0-9]+$'),
               rc.idretencaocontabil,
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT),
               CAST(NULL AS BIGINT)
          FROM tceRetencaoContabil rc
          LEFT JOIN tribclassificacaoreceitatipo tcrt
            ON tcrt.classificacaoreceitatipo = rc.idtipocredito
         WHERE rc.dtlancamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(rc.devolucao, FALSE) = FALSE
           AND NOT EXISTS (SELECT 1 FROM tceRetencaoLancCredito rl
                            WHERE rl.idretencaocontabil = rc.idretencaocontabil)
        UNION ALL
        SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END,
               trt.classificacaoreceitatipo,
               4,
               tdc.data,
               tdp.datavencimento,
               tdcd.valordevolvido,
               tdpr.iddebitoparcelareceita,
               tdpr.entidade,
               tdpr.exercicio,
               tg.idkey,
               td.formacorrecao,
               tg.fundamentolegal,
               CAST(0 AS BIGINT),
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
         WHERE tdc.entidade = :entidade
           AND tdc.situacao = 'D'
           AND tdc.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tdp.situacaolegal, 0) = 0
           AND tdpr.exercicio < EXTRACT(YEAR FROM CAST(:dataInicial AS DATE))
           AND COALESCE(tdcd.valordevolvido, 0) <> 0) x
 ORDER BY x.idTipoNaturezaCredito, x.idTipoCredito, x.idTipoOperacaoCredito, x.cdControleLeiAto,
          x.dtLancamento, x.idDebitoParcelaReceita
