-- Extrato de débitos de um cadastro para a integração Oxy/Aise: uma linha por receita de parcela
-- (tribDebitoParcelaReceita) e pagamento dela, ordenada por débito e parcela, com contribuinte, endereço,
-- inscrição imobiliária, situação, datas de correção, descontos do débito, valores e dados do pagamento.
-- ENTIDADE é trocado pela entidade principal; o marcador FILTROS recebe " AND TDP.TIPOCADASTRO = n AND TDP.CADASTROGERAL = n ...".
SELECT TD.IDDEBITO                          AS idDebito,
       TDP.ENTIDADE                         AS entidade,
       TDP.EXERCICIO                        AS exercicio,
       TDP.TIPOCADASTRO                     AS tipoCadastro,
       TDP.CADASTROGERAL                    AS cadastroGeral,
       CAST(TCG.CADASTROGERALANTERIOR AS VARCHAR(20)) AS cadastroGeralAnterior,
       TDP.GUIARECOLHIMENTO                 AS guiaRecolhimento,
       TDP.SUBDIVIDA                        AS subDivida,
       TD.PARCELADO                         AS parcelado,
       TD.REPARCELADO                       AS reparcelado,
       TDP.PARCELA                          AS parcela,
       TDPR.RECEITA                         AS receita,
       P.PESSOA                             AS pessoa,
       P.NOME                               AS nome,
       P.TIPOPESSOA                         AS tipoPessoa,
       P.CNPJ_CPF                           AS cnpjCpf,
       TL.DESCRICAO                         AS tipoLogradouro,
       L.DESCRICAO                          AS logradouro,
       TCG.NUMERO                           AS numero,
       TCG.COMPLEMENTO                      AS complemento,
       B.DESCRICAO                          AS bairro,
       TCI.QUADRICULA_INSCRICAOCADASTRAL    AS quadricula,
       TCI.DISTRITO_INSCRICAOCADASTRAL      AS distrito,
       TS.SETOR                             AS setor,
       TCI.QUADRA_INSCRICAOCADASTRAL        AS quadra,
       TCI.LOTE_INSCRICAOCADASTRAL          AS loteInscricao,
       TCI.UNIDADE_INSCRICAOCADASTRAL       AS unidade,
       TDP.SITUACAODEBITO                   AS situacaoDebito,
       TSP.DESCRICAO                        AS descricaoSituacaoDebito,
       TSP.TIPOSITUACAOPARCELA              AS tipoSituacaoParcela,
       TDP.SITUACAOLEGAL                    AS situacaoLegal,
       (SELECT MIN(TDP2.DATAVENCIMENTO)
          FROM TRIBDEBITOPARCELA TDP2
         WHERE TDP2.ENTIDADE = TD.ENTIDADE
           AND TDP2.EXERCICIO = TD.EXERCICIO
           AND TDP2.TIPOCADASTRO = TD.TIPOCADASTRO
           AND TDP2.CADASTROGERAL = TD.CADASTROGERAL
           AND TDP2.GUIARECOLHIMENTO = TD.GUIARECOLHIMENTO
           AND TDP2.SUBDIVIDA = TD.SUBDIVIDA) AS minDataVencimentoParcela,
       TDP.DATACORRECAO                     AS dataCorrecao,
       TD.DATACORRECAOIGPM                  AS dataCorrecaoIGPM,
       TD.FORMACORRECAO                     AS formaCorrecao,
       COALESCE(TD.DESCONTOIMPOSTO, 0)              AS descontoParcelamento,
       COALESCE(TD.DESCONTOMULTAPAGTOEMDIA, 0)      AS descontoMultaParcelamento,
       COALESCE(TD.DESCONTOJUROSPAGTOEMDIA, 0)      AS descontoJurosParcelamento,
       COALESCE(TD.DESCONTOJUROSFINANPAGTOEMDIA, 0) AS descontoJurosFinanParcelamento,
       TDP.DATAVENCIMENTO                   AS dataVencimento,
       TD.DATALANCAMENTO                    AS dataLancamento,
       TP.DATABAIXA                         AS dataMovimento,
       TP.LOTE                              AS lote,
       COALESCE(TDPR.VALOR, 0) + COALESCE(TDPR.VALORJUROS, 0) + COALESCE(TDPR.VALORMULTA, 0)
           + COALESCE(TDPR.VALORCORRECAO, 0) - COALESCE(TDPR.VALORDESCONTO, 0) AS valorAtualizado,
       COALESCE(TDPR.VALORJUROS, 0)         AS valorJuros,
       COALESCE(TDPR.VALORMULTA, 0)         AS valorMulta,
       COALESCE(TDPR.VALORCORRECAO, 0)      AS valorCorrecao,
       COALESCE(TDPR.VALORDESCONTO, 0)      AS valorDesconto,
       TGR.DESCRICAO                        AS descricaoGuia,
       TTSP.TIPO                            AS tipoSituacao,
       TSP.SIGLA                            AS sigla,
       TP.LOTEPREF                          AS lotePref,
       TP.SEQUENCIAPREF                     AS sequenciaPref,
       COALESCE(TPD.VALORPAGO, 0)           AS valorPago,
       CASE WHEN TTSP.TIPO = 'A'
            THEN COALESCE(TDPR.VALOR, 0) + COALESCE(TDPR.VALORJUROS, 0) + COALESCE(TDPR.VALORMULTA, 0)
                 + COALESCE(TDPR.VALORCORRECAO, 0) - COALESCE(TDPR.VALORDESCONTO, 0)
            ELSE 0 END                      AS saldoAPagar,
       COALESCE(TDPR.VALOR, 0)              AS valorPrincipal,
       TCI.QUADRICULA_INSCRICAOCADASTRAL    AS inscricaoCadastralCampo01,
       TCI.DISTRITO_INSCRICAOCADASTRAL      AS inscricaoCadastralCampo02,
       TS.SETOR                             AS inscricaoCadastralCampo03,
       TCI.QUADRA_INSCRICAOCADASTRAL        AS inscricaoCadastralCampo04,
       TCI.LOTE_INSCRICAOCADASTRAL          AS inscricaoCadastralCampo05,
       TCI.UNIDADE_INSCRICAOCADASTRAL       AS inscricaoCadastralCampo06,
       PARC.NUMEROCONTRATO                  AS numeroContrato,
       PARC.ANOCONTRATO                     AS anoContrato,
       TDP.IDPROTESTO                       AS idProtesto,
       TP.DATAPAGAMENTO                     AS dataPagamento,
       CASE WHEN TPD.ESTORNO THEN 'S' ELSE 'N' END AS estorno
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
 INNER JOIN TRIBTIPOSITUACAOPARCELA TTSP
    ON TTSP.TIPOSITUACAOPARCELA = TSP.TIPOSITUACAOPARCELA
 INNER JOIN TRIBCADASTROGERAL TCG
    ON TCG.TIPOCADASTRO = TDP.TIPOCADASTRO
   AND TCG.CADASTROGERAL = TDP.CADASTROGERAL
  LEFT JOIN PESSOA P
    ON P.PESSOA = TCG.PESSOA
  LEFT JOIN LOGRADOURO L
    ON L.IDKEY = TCG.LOGRADOURO_IDKEY
  LEFT JOIN TIPOLOGRADOURO TL
    ON TL.TIPOLOGRADOURO = L.TIPOLOGRADOURO
  LEFT JOIN BAIRRO B
    ON B.IDKEY = TCG.BAIRRO_IDKEY
  LEFT JOIN TRIBCADASTROIMOBILIARIO TCI
    ON TCI.TRIBCADASTROGERAL_IDKEY = TCG.IDKEY
  LEFT JOIN TRIBSETOR TS
    ON TS.IDKEY = TCI.TRIBSETOR_IDKEY
  LEFT JOIN TRIBGUIARECOLHIMENTO TGR
    ON TGR.ENTIDADE = TD.ENTIDADE
   AND TGR.EXERCICIO = TD.EXERCICIO
   AND TGR.GUIARECOLHIMENTO = TD.GUIARECOLHIMENTO
  LEFT JOIN TRIBPARCELAMENTO PARC
    ON PARC.IDPARCELAMENTO = TD.IDPARCELAMENTO
  LEFT JOIN TRIBPAGAMENTODEBITO TPD
    ON TPD.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA
  LEFT JOIN TRIBPAGAMENTOBLOQUETO TPB
    ON TPB.IDPAGAMENTOBLOQUETO = TPD.IDPAGAMENTOBLOQUETO
  LEFT JOIN TRIBPAGAMENTO TP
    ON TP.ENTIDADE = TPB.ENTIDADE
   AND TP.EXERCICIOPAGAMENTO = TPB.EXERCICIOPAGAMENTO
   AND TP.PAGAMENTO = TPB.PAGAMENTO
 WHERE TDP.ENTIDADE = :ENTIDADE
 $[FILTROS]
 ORDER BY TD.IDDEBITO, TDP.PARCELA, TDPR.RECEITA, TP.DATAPAGAMENTO
