-- Itens do arquivo da remessa de débito automático idRemessa: um por boleto gerado (tribRemDebitoAutomaticoDetalhe com
-- bloqueto), com a sequência do arquivo, a chave do débito, a opção de débito automático (identificação no banco,
-- agência, autorização), vencimento e valor do boleto, a identificação do cliente na empresa (tipo de cadastro 2,
-- cadastro geral 12, exercício 4, dívida 3, subdívida 3 e forma de pagamento 1 dígito, como a importação do retorno
-- lê) e o uso da empresa (exercício e número do boleto).
SELECT r.numerosequencialarquivo            AS numeroSequencialArquivo,
       rd.entidade                          AS entidade,
       rd.tipocadastro                      AS tipoCadastro,
       rd.cadastrogeral                     AS cadastroGeral,
       rd.exercicio                         AS exercicio,
       rd.guiarecolhimento                  AS guiaRecolhimento,
       rd.subdivida                         AS subDivida,
       o.identificacao                      AS identificacao,
       o.dataautorizacao                    AS dataAutorizacao,
       o.banco                              AS banco,
       r.convenio                           AS convenio,
       o.agencia                            AS agencia,
       b.datavencimento                     AS dataVencimento,
       LPAD(CAST(rd.tipocadastro AS VARCHAR(2)), 2, '0')
       || LPAD(CAST(rd.cadastrogeral AS VARCHAR(12)), 12, '0')
       || LPAD(CAST(rd.exercicio AS VARCHAR(4)), 4, '0')
       || LPAD(CAST(rd.guiarecolhimento AS VARCHAR(3)), 3, '0')
       || LPAD(CAST(rd.subdivida AS VARCHAR(3)), 3, '0')
       || CAST(MOD(COALESCE(o.formapagamento, 0), 10) AS VARCHAR(1)) AS clienteEmpresa,
       LPAD(CAST(rd.exerciciobloqueto AS VARCHAR(4)), 4, '0')
       || LPAD(CAST(rd.bloqueto AS VARCHAR(15)), 15, '0') AS usoDaEmpresa,
       COALESCE(b.valorprincipal, 0) + COALESCE(b.valorjuros, 0) + COALESCE(b.valormulta, 0)
       + COALESCE(b.valorcorrecao, 0) + COALESCE(b.valorhonorario, 0) - COALESCE(b.valordesconto, 0) AS valor
  FROM tribremdebitoautomaticodetalhe rd
  JOIN tribremdebitoautomatico r
    ON r.idremdebitoautomatico = rd.idremdebitoautomatico
  JOIN tribbloqueto b
    ON b.entidade = rd.entidade
   AND b.exerciciobloqueto = rd.exerciciobloqueto
   AND b.bloqueto = rd.bloqueto
  LEFT JOIN tribdebitoautomaticoopcao o
    ON o.iddebitoautomatico = (SELECT MAX(o2.iddebitoautomatico)
                                 FROM tribdebitoautomaticoopcao o2
                                WHERE o2.entidade = rd.entidade
                                  AND o2.tipocadastro = rd.tipocadastro
                                  AND o2.cadastrogeral = rd.cadastrogeral
                                  AND o2.guiarecolhimento = rd.guiarecolhimento
                                  AND (o2.subdivida IS NULL OR o2.subdivida = rd.subdivida)
                                  AND o2.dataexclusao IS NULL)
 WHERE rd.idremdebitoautomatico = :idRemessa
 ORDER BY rd.tipocadastro, rd.cadastrogeral, rd.exercicio, rd.guiarecolhimento, rd.subdivida, rd.parcela
