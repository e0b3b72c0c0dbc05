-- Inscrição de Crédito em Dívida Ativa de implantação de saldos do SIM-AM: os itens inscritos em
-- dívida ativa ou em juízo (situação legal diferente de 0) do controle de implantação :idControle da
-- entidade :entidade no exercício :exercicio (tceControleImplantacaoItem), como inscrições de
-- operação 2, implantação de saldos de exercícios anteriores, sem número de crédito. Natureza 1
-- (tributário) quando a classificação da receita é tributável, senão 2; tipo de crédito é a
-- classificação; a data é a da inscrição em dívida ativa do débito (ou a do lançamento), o ano base é
-- o exercício do débito, o valor é o corrigido do item e o controle de lei/ato é o fundamento legal.
SELECT CASE
         WHEN tcrt.tributavel = 'S' THEN 1
         WHEN tcrt.tributavel IS NOT NULL THEN 2
         WHEN tcii.classificacaoreceita IN (7, 8, 9) THEN 2
         ELSE 1
       END                                            AS idTipoNaturezaCredito,
       tcii.classificacaoreceita                      AS idTipoCredito,
       2                                              AS idTipoOperacaoCredito,
       COALESCE(tcii.datadividaativa, tcii.datalancamento,
                MAKE_DATE(CAST(:exercicio AS INTEGER), 1, 1)) AS dtInscricao,
       tdp.datavencimento                             AS dataVencimento,
       tcii.valor                                     AS vlInscricao,
       tcii.iddebitoparcelareceita                    AS idDebitoParcelaTributoDestino,
       tcii.formacorrecao                             AS formaCorrecao,
       tcii.divida                                    AS idDivida,
       tdpr.entidade                                  AS entidade,
       tdpr.exercicio                                 AS exercicio,
       tdpr.exercicio                                 AS nrAnoBase,
       tcii.fundamentolegal                           AS cdControleLeiAto,
       CAST(NULL AS BIGINT)                           AS nrCredito,
       CAST(NULL AS BIGINT)                           AS nrAnoCredito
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
 WHERE tcii.idcontrole = :idControle
   AND tci.entidade = :entidade
   AND tci.exercicio = :exercicio
   AND COALESCE(tcii.situacaolegal, 0) <> 0
   AND COALESCE(tcii.valor, 0) <> 0
 ORDER BY tcii.classificacaoreceita, tdpr.exercicio, tcii.fundamentolegal, tcii.iddebitoparcelareceita
