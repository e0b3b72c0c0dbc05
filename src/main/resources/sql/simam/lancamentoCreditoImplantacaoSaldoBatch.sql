-- Lançamento de Crédito de implantação de saldos do SIM-AM: os itens não inscritos em dívida ativa
-- (situação legal 0) do controle de implantação :idcontrole da entidade :entidade no exercício
-- :exercicio (tceControleImplantacaoItem), como lançamentos de operação 2, implantação de saldos de
-- exercícios anteriores. Natureza 1 (tributário) quando a classificação da receita é tributável,
-- senão 2; tipo de crédito é a classificação; a data é a do lançamento do débito, o valor é o
-- corrigido do item e o controle de lei/ato é o fundamento legal da dívida.
SELECT CASE
         WHEN tcrt.tributavel = 'S' THEN 1
         WHEN tcrt.tributavel IS NOT NULL THEN 2
         WHEN tcii.classificacaoreceita IN (7, 8, 9) THEN 2
         ELSE 1
       END                                  AS idTipoNaturezaCredito,
       tcii.classificacaoreceita            AS idTipoCredito,
       2                                    AS idTipoOperacaoCredito,
       COALESCE(tcii.datalancamento, tdp.datalancamento,
                MAKE_DATE(CAST(:exercicio AS INTEGER), 1, 1)) AS dtLancamento,
       tdp.datavencimento                   AS dataVencimento,
       tcii.valor                           AS vlLancamento,
       tcii.iddebitoparcelareceita          AS idDebitoParcelaReceita,
       tdpr.entidade                        AS entidade,
       tdpr.exercicio                       AS exercicio,
       tcii.divida                          AS idDivida,
       tcii.formacorrecao                   AS formaCorrecao,
       tcii.fundamentolegal                 AS cdControleLeiAto,
       0                                    AS idRetencaoContabil
  FROM tceControleImplantacaoItem tcii
  JOIN tceControleImplantacao tci
    ON tci.id = tcii.idcontrole
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = tcii.iddebitoparcelareceita
  LEFT JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  LEFT JOIN tribclassificacaoreceitatipo tcrt
    ON tcrt.classificacaoreceitatipo = tcii.classificacaoreceita
 WHERE tcii.idcontrole = :idcontrole
   AND tci.entidade = :entidade
   AND tci.exercicio = :exercicio
   AND COALESCE(tcii.situacaolegal, 0) = 0
   AND COALESCE(tcii.valor, 0) <> 0
 ORDER BY tcii.classificacaoreceita, tcii.datalancamento, tcii.fundamentolegal, tcii.iddebitoparcelareceita
