-- Conferência analítica do SIM-AM, arquivo 11, Dedução de Crédito em Dívida Ativa: itens das deduções com data no período;
-- integrado: itens de cancelamento com tipo TCE de 1 a 6 e descontos de pagamentos do período de
-- parcelas em dívida ativa.
-- Por débito (tribDebito), o valor do arquivo (valorArquivo: soma dos itens TCE do período) e o
-- valor integrado (valorIntegrado: soma dos mesmos movimentos lidos do tributário no período), e a
-- diferença. O código troca os marcadores whereParam (filtro sobre idDebito, exercicio,
-- tipoCadastro, cadastroGeral, tipoDivida, subDivida e valores), comDiferencaParam (condição do
-- HAVING) e sortParam (ORDER BY), e envolve tudo num WITH para a contagem. A dívida (tipoDivida) é a
-- guia de recolhimento do débito.
WITH arquivo AS (
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoCancelamentoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoCreditoCreditoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoPagamentoDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoPagamentoReabDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoParcDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
        UNION ALL
        SELECT i.iddebitoparcelareceita AS p, i.valor AS v FROM tceDeducaoParcReabilitaDA i JOIN tceDeducaoCreditoDA h ON h.idtcededucaocreditoda = i.idtcededucaocreditoda WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
), integrado AS (
        SELECT tcdi.iddebitoparcelareceita AS p, tcdi.valor AS v
          FROM tribcancelamentodebito cd
          LEFT JOIN tribmotivodesconto md ON md.motivodesconto = cd.motivocancelamento
          JOIN tribtipodeducao td ON td.tipodeducao = COALESCE(md.tipodeducao, cd.tipodeducao)
          JOIN tribcancelamentodebitoitem tcdi ON tcdi.entidade = cd.entidade AND tcdi.exercicio = cd.exercicio AND tcdi.idcancelamento = cd.idcancelamento
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE cd.datacancelamento BETWEEN :dataInicial AND :dataFinal
           AND td.tipotce BETWEEN 1 AND 6
           AND COALESCE(tcdi.estornado, 'N') <> 'S'
           AND COALESCE(tdp.situacaolegal, 0) <> 0
        UNION ALL
        SELECT tpd.iddebitoparcelareceita, tpd.valordesconto
          FROM tribpagamentodebito tpd
          JOIN tribpagamentobloqueto tpb ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
          JOIN tribpagamento tp ON tp.entidade = tpb.entidade AND tp.exerciciopagamento = tpb.exerciciopagamento AND tp.pagamento = tpb.pagamento
          JOIN tribdebitoparcelareceita tdpr ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = tdpr.entidade AND tdp.exercicio = tdpr.exercicio AND tdp.tipocadastro = tdpr.tipocadastro
           AND tdp.cadastrogeral = tdpr.cadastrogeral AND tdp.guiarecolhimento = tdpr.guiarecolhimento
           AND tdp.subdivida = tdpr.subdivida AND tdp.parcela = tdpr.parcela
         WHERE tp.datapagamento BETWEEN :dataInicial AND :dataFinal
           AND COALESCE(tpd.estorno, FALSE) = FALSE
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
