-- Geração da implantação de saldos do SIM-AM: as parcelas/receitas de débitos da entidade :entidade
-- de exercícios anteriores a :exercicio que estavam em aberto na data de referência :dataReferencia
-- (trocada pelo código por uma data entre aspas): lançadas até essa data e com situação de tipo
-- aberto (A) ou alterada depois dela. Traz a classificação do tipo da receita no exercício
-- :exercicio, a situação legal e a do débito, as datas da parcela, a dívida (guia de recolhimento),
-- a forma de correção do débito, o fundamento legal da dívida e o valor da parcela/receita.
SELECT tdpr.iddebitoparcelareceita             AS idDebitoParcelaReceita,
       trt.classificacaoreceitatipo            AS classificacaoReceita,
       tdp.situacaolegal                       AS situacaoLegal,
       tdp.situacaodebito                      AS situacaoDebito,
       COALESCE(tdp.datalancamento, td.datalancamento) AS dataLancamento,
       tdp.datavencimento                      AS dataVencimento,
       tdp.datasituacao                        AS dataSituacao,
       tdp.datadividaativa                     AS dataDividaAtiva,
       tdpr.entidade                           AS entidade,
       tdpr.exercicio                          AS exercicio,
       tg.idkey                                AS idDivida,
       tg.guiarecolhimento                     AS divida,
       td.formacorrecao                        AS formaCorrecao,
       tdpr.valor                              AS valor,
       tg.fundamentolegal                      AS fundamentolegal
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
   AND tr.exercicio = :exercicio
  JOIN tribreceitatipo trt
    ON trt.tiporeceita = tr.tiporeceita
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 WHERE tdpr.entidade = :entidade
   AND tdpr.exercicio < :exercicio
   AND COALESCE(tdp.datalancamento, td.datalancamento) <= :dataReferencia
   AND (ttsp.tipo = 'A' OR tdp.datasituacao > :dataReferencia)
   AND COALESCE(tdpr.valor, 0) <> 0
 ORDER BY tdpr.entidade, tdpr.exercicio, tdpr.guiarecolhimento, tdpr.tipocadastro, tdpr.cadastrogeral,
          tdpr.subdivida, tdpr.parcela, tdpr.receita
