-- Parcelamentos ativos (situação 1, não estornados) da entidade entidade candidatos ao estorno em lote: uma linha
-- por parcelamento com contrato, cadastro, contribuinte, parâmetro, boletos a vencer e se há débito em juízo,
-- contando as parcelas em aberto (tipo de situação 'A') dos débitos gerados pelo parcelamento.
-- o marcador FiltroParcelamento recebe " and ..." sobre tribparcelamento; o marcador FiltroDesfazerParcelamento recebe " and ..."
-- sobre tribdebito, tribdebitoparcela, tribparamparcelamento, pvd (parcelas vencidas: qtde,
-- existeentradaabertavencida, datavencimentoultimaparcela) e ba (boletos a vencer: total).
-- O chamador envolve o texto num COUNT e acrescenta ORDER BY (nomes das colunas de saída) e a paginação.
SELECT tribparcelamento.idparcelamento              AS idParcelamento,
       tribparcelamento.numerocontrato              AS numeroContrato,
       tribparcelamento.anocontrato                 AS anoContrato,
       tribparcelamento.dataparcelamento            AS dataParcelamento,
       tribparcelamento.tipocadastro                AS tipoCadastro,
       tribparcelamento.cadastrogeral               AS cadastroGeral,
       COALESCE(MAX(ba.total), 0)                   AS totalBloquetosAVencer,
       MAX(tsparc.descricao)                        AS situacao,
       MAX(pessoa.nome)                             AS nome,
       MAX(CASE WHEN tribdebitoparcela.situacaolegal NOT IN (0, 1) THEN 1 ELSE 0 END) AS existeDebitoJudicial,
       tribparcelamento.tipo                        AS tipoContrato,
       MAX(tribparamparcelamento.descricao)         AS parametro
  FROM tribparcelamento
 INNER JOIN tribdebito
    ON tribdebito.idparcelamento = tribparcelamento.idparcelamento
 INNER JOIN tribdebitoparcela
    ON tribdebitoparcela.entidade = tribdebito.entidade
   AND tribdebitoparcela.exercicio = tribdebito.exercicio
   AND tribdebitoparcela.tipocadastro = tribdebito.tipocadastro
   AND tribdebitoparcela.cadastrogeral = tribdebito.cadastrogeral
   AND tribdebitoparcela.guiarecolhimento = tribdebito.guiarecolhimento
   AND tribdebitoparcela.subdivida = tribdebito.subdivida
 INNER JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tribdebitoparcela.situacaodebito
 INNER JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
  LEFT JOIN tribparamparcelamento
    ON tribparamparcelamento.idparametroparcelamento = tribparcelamento.idparametroparcelamento
  LEFT JOIN tribsituacaoparcelamento tsparc
    ON tsparc.situacaoparcelamento = tribparcelamento.situacao
  LEFT JOIN pessoa
    ON pessoa.pessoa = tribparcelamento.pessoa
  LEFT JOIN (SELECT d.idparcelamento,
                    SUM(CASE WHEN t.tipo = 'A' AND p.datavencimento < CURRENT_DATE THEN 1 ELSE 0 END) AS qtde,
                    MAX(p.datavencimento) AS datavencimentoultimaparcela,
                    MAX(CASE WHEN pa.valorentrada > 0
                              AND p.parcela = (SELECT MIN(p2.parcela)
                                                 FROM tribdebitoparcela p2
                                                WHERE p2.entidade = d.entidade
                                                  AND p2.exercicio = d.exercicio
                                                  AND p2.tipocadastro = d.tipocadastro
                                                  AND p2.cadastrogeral = d.cadastrogeral
                                                  AND p2.guiarecolhimento = d.guiarecolhimento
                                                  AND p2.subdivida = d.subdivida)
                              AND t.tipo = 'A'
                              AND p.datavencimento < CURRENT_DATE
                             THEN 1 ELSE 0 END) AS existeentradaabertavencida
               FROM tribdebito d
               JOIN tribparcelamento pa
                 ON pa.idparcelamento = d.idparcelamento
               JOIN tribdebitoparcela p
                 ON p.entidade = d.entidade
                AND p.exercicio = d.exercicio
                AND p.tipocadastro = d.tipocadastro
                AND p.cadastrogeral = d.cadastrogeral
                AND p.guiarecolhimento = d.guiarecolhimento
                AND p.subdivida = d.subdivida
               JOIN tribsituacaoparcela s
                 ON s.situacaoparcela = p.situacaodebito
               JOIN tribtiposituacaoparcela t
                 ON t.tiposituacaoparcela = s.tiposituacaoparcela
              WHERE d.idparcelamento IS NOT NULL
              GROUP BY d.idparcelamento) pvd
    ON pvd.idparcelamento = tribparcelamento.idparcelamento
  LEFT JOIN (SELECT d.idparcelamento,
                    COUNT(DISTINCT b.idkey) AS total
               FROM tribdebito d
               JOIN tribdebitoparcelareceita r
                 ON r.entidade = d.entidade
                AND r.exercicio = d.exercicio
                AND r.tipocadastro = d.tipocadastro
                AND r.cadastrogeral = d.cadastrogeral
                AND r.guiarecolhimento = d.guiarecolhimento
                AND r.subdivida = d.subdivida
               JOIN tribbloquetodebito bd
                 ON bd.iddebitoparcelareceita = r.iddebitoparcelareceita
               JOIN tribbloqueto b
                 ON b.entidade = bd.entidade
                AND b.exerciciobloqueto = bd.exerciciobloqueto
                AND b.bloqueto = bd.bloqueto
              WHERE d.idparcelamento IS NOT NULL
                AND b.datavencimento >= CURRENT_DATE
                AND COALESCE(b.cancelado, 'N') = 'N'
                AND COALESCE(b.pago, 'N') = 'N'
              GROUP BY d.idparcelamento) ba
    ON ba.idparcelamento = tribparcelamento.idparcelamento
 WHERE tribparcelamento.entidade = :entidade
   AND tribparcelamento.situacao = 1
   AND COALESCE(tribparcelamento.estornado, 'N') = 'N'
   AND ttsp.tipo = 'A'
   $[FiltroParcelamento]
   $[FiltroDesfazerParcelamento]
 GROUP BY tribparcelamento.idparcelamento, tribparcelamento.numerocontrato, tribparcelamento.anocontrato,
          tribparcelamento.dataparcelamento, tribparcelamento.tipocadastro, tribparcelamento.cadastrogeral,
          tribparcelamento.tipo
