-- Consistência do arquivo de baixa do lote de pagamento ENTIDADE/EXERCICIO/LOTE: os registros do arquivo
-- (tribBaixaAutomaticaDetalhe TBAD) que não são simples ocorrência (classificação do tipo de mensagem TM diferente de
-- CLASSIFICACAOTIPOMENSAGEM), com dados do lote, banco, conta, convênio, mensagem, nosso número, valores e diferença.
-- O marcador FILTER recebe " AND ..." sobre TBAD e TM.
SELECT PL.DATAMOVIMENTO                         AS dataMovimento,
       B.DESCRICAO                              AS banco,
       CB.CONTA                                 AS contaBancaria,
       CV.NUMEROCONVENIO                        AS convenio,
       PL.OBSERVACAO                            AS descricaoLote,
       PL.LOTE                                  AS lote,
       PL.ENTIDADE                              AS entidade,
       PL.EXERCICIO                             AS exercicio,
       PL.DATALOTE                              AS dataLote,
       PL.NUMEROBAIXAS                          AS numeroBaixas,
       PL.NOMEARQUIVO                           AS nomeArquivo,
       TBAD.SEQUENCIAARQUIVO                    AS sequenciaArquivo,
       COALESCE(TM.DESCRICAO, TBAD.MENSAGEM)    AS mensagem,
       TBAD.NOSSONUMERO                         AS nossoNumero,
       TBAD.DATAPAGAMENTO                       AS dataPagamento,
       COALESCE(TBAD.VALOR, 0)                  AS valor,
       COALESCE(TBAD.VALORPAGO, 0)              AS valorPago,
       COALESCE(TBAD.VALORPAGO, 0) - COALESCE(TBAD.VALOR, 0) AS diferenca
  FROM TRIBPAGAMENTOLOTE PL
 INNER JOIN TRIBBAIXAAUTOMATICADETALHE TBAD
    ON TBAD.ENTIDADE = PL.ENTIDADE
   AND TBAD.EXERCICIO = PL.EXERCICIO
   AND TBAD.LOTE = PL.LOTE
  LEFT JOIN TRIBTIPOMENSAGEM TM
    ON TM.TIPOMENSAGEM = TBAD.TIPOMENSAGEM
  LEFT JOIN BANCO B
    ON B.BANCO = COALESCE(TBAD.BANCO, PL.BANCO)
  LEFT JOIN CONTABANCARIA CB
    ON CB.ID = COALESCE(TBAD.CONTABANCARIA, PL.CONTABANCARIA)
  LEFT JOIN TRIBCONVENIO CV
    ON CV.ID = COALESCE(TBAD.CONVENIO, PL.CONVENIO)
 WHERE PL.ENTIDADE = :ENTIDADE
   AND PL.EXERCICIO = :EXERCICIO
   AND PL.LOTE = :LOTE
   AND COALESCE(TM.CLASSIFICACAO, ' ') <> :CLASSIFICACAOTIPOMENSAGEM
   [FILTER]
 ORDER BY TBAD.SEQUENCIAARQUIVO
