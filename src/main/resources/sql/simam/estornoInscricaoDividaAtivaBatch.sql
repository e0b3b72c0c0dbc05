-- Geração do Estorno de Inscrição de Crédito em Dívida Ativa do SIM-AM para a entidade :entidade no
-- período :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre
-- aspas: as parcelas/receitas tiradas do livro de dívida ativa no período, estornos do livro com
-- data no período, que estão numa inscrição de crédito em dívida ativa. Uma linha por
-- parcela/receita, com a dívida da inscrição mais recente, o ato do motivo do estorno ou, sem ele, o
-- da inscrição, a data do estorno, o motivo e o valor inscrito da parcela/receita.
SELECT i.nrdivida                                     AS nrDivida,
       i.nranodivida                                  AS nrAnoDivida,
       COALESCE(md.idato, i.cdcontroleleiato)         AS idAto,
       le.dataestorno                                 AS dtEstorno,
       SUBSTR(COALESCE(md.descricao, 'Estorno da inscrição em dívida ativa do livro ' || lep.livro), 1, 250) AS dsMotivo,
       lep.iddebitoparcelareceita                     AS idDebitoParcelaReceita,
       i.valor                                        AS vlEstorno
  FROM triblivroestorno le
  JOIN triblivroestornoparcelareceita lep
    ON lep.idlivroestorno = le.idlivroestorno
  LEFT JOIN tribmotivodesconto md
    ON md.motivodesconto = lep.motivocancelamento
  JOIN LATERAL (SELECT ic.nrdivida, ic.nranodivida, ic.cdcontroleleiato, dic.valor
                  FROM tceDebitoInscCreditoDA dic
                  JOIN tceInscCreditoDA ic ON ic.idtceinsccreditoda = dic.idtceinsccreditoda
                 WHERE dic.iddebitoparcelareceita = lep.iddebitoparcelareceita
                 ORDER BY ic.dtinscricao DESC, ic.idtceinsccreditoda DESC
                 LIMIT 1) i ON TRUE
 WHERE lep.entidade = :entidade
   AND le.dataestorno BETWEEN :dataInicial AND :dataFinal
   AND COALESCE(i.valor, 0) <> 0
 ORDER BY i.nranodivida, i.nrdivida, le.dataestorno, lep.iddebitoparcelareceita
