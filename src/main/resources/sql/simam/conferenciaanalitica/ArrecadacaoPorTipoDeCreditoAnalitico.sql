-- Conferência analítica do SIM-AM, arquivo 13, Arrecadação por Tipo de Crédito: itens das arrecadações do mês de referência da data
-- inicial; integrado: pagamentos, pagamentos reabilitados e devoluções com data no período.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoCredContrib i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) AND h.nrmes = EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoPagamento i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) AND h.nrmes = EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoPagReab i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) AND h.nrmes = EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceArrTipoCreditoPgtoCredito i JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito WHERE h.nrano = EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) AND h.nrmes = EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
        UNION ALL
        SELECT tdcd.iddebitoparcelareceita, i.valor
          FROM tceArrTipoCreditoDevolucao i
          JOIN tceArrecadacaoTipoCredito h ON h.idtcearrtipocredito = i.idtcearrtipocredito
          JOIN tribdevolucaocreditodebito tdcd ON tdcd.iddevolucaocredito = i.iddevolucaocredito
                                              AND tdcd.sequenciaitem = i.sequenciaitem AND tdcd.sequenciadebito = i.sequenciadebito
         WHERE h.nrano = EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) AND h.nrmes = EXTRACT(MONTH FROM CAST(:dataInicial AS DATE))
), integrado AS (
        SELECT tpd.iddebitoparcelareceita AS p, tpd.valorpago AS v
          FROM tribpagamentodebito tpd
          JOIN tribpagamentobloqueto tpb ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp ON tp.entidade = tpb.entidade AND tp.exerciciopagamento = tpb.exerciciopagamento AND tp.pagamento = tpb.pagamento
         WHERE tp.datapagamento BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT tpd.iddebitoparcelareceita, tpd.valorpago
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi ON tepi.entidade = tep.entidade AND tepi.exercicio = tep.exercicio AND tepi.estorno = tep.estorno
          JOIN tribpagamentodebito tpd ON tpd.idpagamentobloqueto = tepi.idpagamentobloqueto AND tpd.iddebitoparcelareceita = tepi.iddebitoparcelareceita
         WHERE tep.reabilitado = TRUE
           AND tep.datareabilitacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT tdcd.iddebitoparcelareceita, tdcd.valordevolvido
          FROM tribdevolucaocredito tdc
          JOIN tribdevolucaocreditodebito tdcd ON tdcd.iddevolucaocredito = tdc.iddevolucaocredito
         WHERE tdc.situacao = 'D'
           AND tdc.data BETWEEN :dataInicial AND :dataFinal
), linhas AS (
        SELECT a.p, a.v AS valorArquivo, CAST(0 AS NUMERIC) AS valorIntegrado FROM arquivo a
        UNION ALL
        SELECT g.p, CAST(0 AS NUMERIC), g.v FROM integrado g
)
SELECT d.idDebito,
       d.exercicio,
       d.tipoCadastro,
       d.cadastroGeral,
       d.tipoDivida,
       d.subDivida,
       SUM(d.valorArquivo)                         AS valorArquivo,
       SUM(d.valorIntegrado)                       AS valorIntegrado,
       SUM(d.valorArquivo) - SUM(d.valorIntegrado) AS valorDiferenca
  FROM (SELECT td.iddebito                            AS idDebito,
               td.exercicio                           AS exercicio,
               CAST(td.tipocadastro AS VARCHAR(20))   AS tipoCadastro,
               td.cadastrogeral                       AS cadastroGeral,
               CAST(td.guiarecolhimento AS VARCHAR(20)) AS tipoDivida,
               td.subdivida                           AS subDivida,
               COALESCE(l.valorArquivo, 0)            AS valorArquivo,
               COALESCE(l.valorIntegrado, 0)          AS valorIntegrado,
               COALESCE(l.valorArquivo, 0) - COALESCE(l.valorIntegrado, 0) AS valorDiferenca
          FROM linhas l
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = l.p
          JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida) d
 WHERE :whereParam
 GROUP BY d.idDebito, d.exercicio, d.tipoCadastro, d.cadastroGeral, d.tipoDivida, d.subDivida
HAVING :comDiferencaParam
 ORDER BY :sortParam
