-- Totais do extrato de débitos de um cadastro (String.format: 1º marcador = tipo de cadastro, 2º = cadastro geral):
-- uma linha por receita de parcela e pagamento não estornado dela, com situação, datas, valores lançados e pagos,
-- para o cálculo de acréscimos e o totalizador por tipo de extrato. O chamador acrescenta ao fim o filtro
-- " TD.TIPOCADASTRO = n AND TD.CADASTROGERAL = n AND TD.CONSTITUIDO = 'S' ..." (aliases TD, TDP).
SELECT TD.IDDEBITO                           AS idDebito,
       TD.ENTIDADE                           AS entidade,
       TD.EXERCICIO                          AS exercicio,
       TD.TIPOCADASTRO                       AS tipoCadastro,
       TD.CADASTROGERAL                      AS cadastroGeral,
       TD.GUIARECOLHIMENTO                   AS divida,
       TD.SUBDIVIDA                          AS subDivida,
       TDP.PARCELA                           AS parcela,
       TDPR.RECEITA                          AS tributo,
       TR.CLASSIFICACAO                      AS classificacaoTributo,
       TTR.CLASSIFICACAOTIPOTRIBUTO          AS classificacaoTipoTributo,
       TD.DATALANCAMENTO                     AS dataLancamento,
       TDP.DATAVENCIMENTO                    AS dataVencimento,
       TD.DATAPRIMEIRAPARCELA                AS dataPrimeiraParcela,
       TD.DATACORRECAOIGPM                   AS dataCorrecaoIgpm,
       TDP.DATACORRECAO                      AS dataCorrecaoParcela,
       TDP.DATADIVIDAATIVA                   AS dataDividaAtiva,
       TDP.SITUACAOLEGAL                     AS situacaoLegal,
       TD.FORMACORRECAO                      AS formaCorrecao,
       TD.PARCELADO                          AS parcelado,
       TD.REPARCELADO                        AS reparcelado,
       TD.CONSTITUIDO                        AS constituido,
       TD.IDPARCELAMENTO                     AS idParcelamento,
       COALESCE(TD.DESCONTOIMPOSTO, 0)              AS descontoParcelamento,
       COALESCE(TD.DESCONTOMULTAPAGTOEMDIA, 0)      AS descontoMultaParcelamento,
       COALESCE(TD.DESCONTOJUROSPAGTOEMDIA, 0)      AS descontoJurosParcelamento,
       COALESCE(TD.DESCONTOJUROSFINANPAGTOEMDIA, 0) AS descontoJurosFinanParcelamento,
       TDP.IDPROTESTO                        AS idProtesto,
       TSP.TIPOSITUACAOPARCELA               AS tipoSituacaoParcela,
       TSP.DESCRICAO                         AS situacaoDebitoDescricao,
       TSP.SIGLA                             AS siglaSituacao,
       COALESCE(TDPR.VALOR, 0)               AS valorPrincipal,
       COALESCE(TDPR.VALORJUROS, 0)          AS valorJuros,
       COALESCE(TDPR.VALORMULTA, 0)          AS valorMulta,
       COALESCE(TDPR.VALORCORRECAO, 0)       AS valorCorrecao,
       COALESCE(TDPR.VALORDESCONTO, 0)       AS valorDescontoPrincipal,
       COALESCE(TDPR.VALORORIGINAL, 0)       AS valorOriginalDebito,
       TP.EXERCICIOPAGAMENTO                 AS exercicioPagamento,
       TP.DATAPAGAMENTO                      AS dataPagamento,
       TP.DATABAIXA                          AS dataMovimento,
       COALESCE(TPD.VALORPAGO, 0)            AS valorPago,
       COALESCE(TPD.VALORJUROS, 0)           AS valorJurosPagamento,
       COALESCE(TPD.VALORMULTA, 0)           AS valorMultaPagamento,
       COALESCE(TPD.VALORCORRECAO, 0)        AS valorCorrecaoPagamento,
       COALESCE(TPD.VALORDESCONTO, 0)        AS valorDescontoPagamento
  FROM TRIBDEBITOPARCELA TDP
 INNER JOIN TRIBDEBITO TD
    ON TD.ENTIDADE = TDP.ENTIDADE
   AND TD.EXERCICIO = TDP.EXERCICIO
   AND TD.TIPOCADASTRO = TDP.TIPOCADASTRO
   AND TD.CADASTROGERAL = TDP.CADASTROGERAL
   AND TD.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO
   AND TD.SUBDIVIDA = TDP.SUBDIVIDA
 INNER JOIN TRIBDEBITOPARCELARECEITA TDPR
    ON TDPR.ENTIDADE = TDP.ENTIDADE
   AND TDPR.EXERCICIO = TDP.EXERCICIO
   AND TDPR.TIPOCADASTRO = TDP.TIPOCADASTRO
   AND TDPR.CADASTROGERAL = TDP.CADASTROGERAL
   AND TDPR.GUIARECOLHIMENTO = TDP.GUIARECOLHIMENTO
   AND TDPR.SUBDIVIDA = TDP.SUBDIVIDA
   AND TDPR.PARCELA = TDP.PARCELA
 INNER JOIN TRIBSITUACAOPARCELA TSP
    ON TSP.SITUACAOPARCELA = TDP.SITUACAODEBITO
  LEFT JOIN TRIBRECEITA TR
    ON TR.ENTIDADE = TDPR.ENTIDADE
   AND TR.EXERCICIO = TDPR.EXERCICIO
   AND TR.RECEITA = TDPR.RECEITA
  LEFT JOIN TRIBTIPORECEITA TTR
    ON TTR.TIPORECEITA = TR.TIPORECEITA
  LEFT JOIN TRIBPAGAMENTODEBITO TPD
    ON TPD.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA
   AND TPD.DATAESTORNO IS NULL
  LEFT JOIN TRIBPAGAMENTOBLOQUETO TPB
    ON TPB.IDPAGAMENTOBLOQUETO = TPD.IDPAGAMENTOBLOQUETO
  LEFT JOIN TRIBPAGAMENTO TP
    ON TP.ENTIDADE = TPB.ENTIDADE
   AND TP.EXERCICIOPAGAMENTO = TPB.EXERCICIOPAGAMENTO
   AND TP.PAGAMENTO = TPB.PAGAMENTO
 WHERE TDP.TIPOCADASTRO = %d
   AND TDP.CADASTROGERAL = %d
   AND
