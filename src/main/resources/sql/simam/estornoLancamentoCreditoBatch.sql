-- Geração do Estorno de Lançamento de Crédito do SIM-AM para a entidade :entidade no período
-- :dataInicial a :dataFinal, trocados pelo código por valores literais, as datas entre aspas: os
-- itens dos cancelamentos de débito feitos no período cujo tipo de dedução, do motivo ou do
-- cancelamento, tem tipo TCE 8, estorno, e cuja parcela/receita está num lançamento de crédito.
-- Uma linha por item, com o crédito, o ato do motivo ou do cancelamento como controle de lei/ato, a
-- data do cancelamento, o motivo com até 250 caracteres e o valor do item. Itens de cancelamento já
-- estornados ficam de fora.
SELECT tlc.nrcredito                                      AS nrCredito,
       tlc.nranocredito                                   AS nrAnoCredito,
       COALESCE(md.idato, cd.idato)                       AS cdControleLeiAto,
       cd.datacancelamento                                AS dtEstorno,
       SUBSTR(COALESCE(md.descricao || '. ', '') || COALESCE(cd.motivo, ''), 1, 250) AS dsMotivo,
       tcdi.iddebitoparcelareceita                        AS idDebitoParcelaReceita,
       tcdi.valor                                         AS vlEstorno
  FROM tribcancelamentodebito cd
  LEFT JOIN tribmotivodesconto md
    ON md.motivodesconto = cd.motivocancelamento
  JOIN tribtipodeducao td
    ON td.tipodeducao = COALESCE(md.tipodeducao, cd.tipodeducao)
  JOIN tribcancelamentodebitoitem tcdi
    ON tcdi.entidade = cd.entidade
   AND tcdi.exercicio = cd.exercicio
   AND tcdi.idcancelamento = cd.idcancelamento
  JOIN LATERAL (SELECT lc.nrcredito, lc.nranocredito
                  FROM tceDebitoLancCredito dlc
                  JOIN tceLancCredito lc ON lc.idtcelanccredito = dlc.idtcelanccredito
                 WHERE dlc.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
                 ORDER BY lc.dtlancamento DESC, lc.idtcelanccredito DESC
                 LIMIT 1) tlc ON TRUE
 WHERE cd.entidade = :entidade
   AND cd.datacancelamento BETWEEN :dataInicial AND :dataFinal
   AND td.tipotce = 8
   AND COALESCE(tcdi.estornado, 'N') <> 'S'
   AND COALESCE(tcdi.valor, 0) <> 0
 ORDER BY tlc.nranocredito, tlc.nrcredito, cd.datacancelamento, tcdi.iddebitoparcelareceita
