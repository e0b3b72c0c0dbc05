-- Conferência analítica do SIM-AM, arquivo 9, Atualização Monetária de Crédito em Dívida Ativa: itens das atualizações com data no
-- período; integrado: juros, multa e correção de pagamentos, reajustes, pagamentos reabilitados e
-- parcelamentos do período de parcelas em dívida ativa.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneCredCredDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMonePagamentoDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMonePagamentoReabDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneParcDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneParcReabDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceAtualizaMoneReajusteDA i JOIN tceAtualizaMoneCredDA h ON h.idtceatualizamonecredda = i.idtceatualizamonecredda WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT tpd.iddebitoparcelareceita AS p,
               COALESCE(tpd.valorjuros, 0) + COALESCE(tpd.valormulta, 0) + COALESCE(tpd.valorcorrecao, 0) AS v
          FROM tribpagamentodebito tpd
          JOIN tribpagamentobloqueto tpb ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp ON tp.entidade = tpb.entidade AND tp.exerciciopagamento = tpb.exerciciopagamento AND tp.pagamento = tpb.pagamento
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tp.datapagamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.situacaolegal, tdp.situacaolegal, 0) <> 0
        UNION ALL
        SELECT tdprr.iddebitoparcelareceita,
               COALESCE(tdprr.valorjuros, 0) + COALESCE(tdprr.valormulta, 0) + COALESCE(tdprr.valorcorrecao, 0)
          FROM tribreajuste trj
          JOIN tribdebitoparcelarecreajuste tdprr ON tdprr.idreajuste = trj.id
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tdprr.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE trj.data BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(trj.estornado, 'N') <> 'S'
           AND COALESCE(tdp.situacaolegal, 0) <> 0
        UNION ALL
        SELECT tpd.iddebitoparcelareceita,
               COALESCE(tpd.valorjuros, 0) + COALESCE(tpd.valormulta, 0) + COALESCE(tpd.valorcorrecao, 0)
          FROM tribestornopagamento tep
          JOIN tribestornopagamentoitem tepi ON tepi.entidade = tep.entidade AND tepi.exercicio = tep.exercicio AND tepi.estorno = tep.estorno
          JOIN tribpagamentodebito tpd ON tpd.idpagamentobloqueto = tepi.idpagamentobloqueto AND tpd.iddebitoparcelareceita = tepi.iddebitoparcelareceita
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tep.reabilitado = TRUE
           AND tep.datareabilitacao BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.situacaolegal, tdp.situacaolegal, 0) <> 0
        UNION ALL
        SELECT tdpr.iddebitoparcelareceita,
               COALESCE(tdpr.valorjuros, 0) + COALESCE(tdpr.valormulta, 0) + COALESCE(tdpr.valorcorrecao, 0)
          FROM tribparcelamento tp
          JOIN tribparcelamentoparcrecorigem tppro ON tppro.idparcelamento = tp.idparcelamento
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tp.dataparcelamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tp.estornado, 'N') <> 'S'
           AND COALESCE(tdp.situacaolegal, 0) <> 0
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
