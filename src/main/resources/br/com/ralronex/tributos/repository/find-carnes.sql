-- Carnês (tribCarne tc) da entidade entidade com o cadastro, o contribuinte (p), a situação do carnê (0 entregue,
-- 1 devolvido, 2 cancelado) e o valor total dos boletos do carnê (tribCarneBloqueto/tribBloqueto). Modelo de
-- String.format: o 1º marcador recebe " and ..." sobre tc e p, o 2º um EXISTS de débito (ou vazio); o chamador
-- acrescenta ORDER BY (nomes das colunas de saída) e a paginação.
SELECT tc.entidade                    AS entidade,
       tc.exercicio                   AS exercicio,
       tc.carne                       AS carne,
       tcg.identificacao              AS identificacao,
       tc.data                        AS dataEmissao,
       tc.tipocadastro                AS tipoCadastro,
       tc.cadastrogeral               AS cadastroGeral,
       p.nome                         AS nome,
       tc.codigobarras                AS codigoBarras,
       tc.situacaonaoretirado         AS situacaoCarne,
       CASE tc.situacaonaoretirado
            WHEN 0 THEN 'Entregue'
            WHEN 1 THEN 'Devolvido'
            WHEN 2 THEN 'Cancelado'
       END                            AS descricaoSituacaoCarne,
       COALESCE((SELECT SUM(COALESCE(b.valorprincipal, 0) + COALESCE(b.valorjuros, 0) + COALESCE(b.valormulta, 0)
                            + COALESCE(b.valorcorrecao, 0) + COALESCE(b.valorhonorario, 0)
                            - COALESCE(b.valordesconto, 0))
                   FROM tribcarnebloqueto cb
                   JOIN tribbloqueto b
                     ON b.entidade = cb.entidade
                    AND b.exerciciobloqueto = cb.exercicio
                    AND b.bloqueto = cb.bloqueto
                  WHERE cb.entidade = tc.entidade
                    AND cb.exercicio = tc.exercicio
                    AND cb.carne = tc.carne), 0) AS valorTotal
  FROM tribcarne tc
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = tc.tipocadastro
   AND tcg.cadastrogeral = tc.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
 WHERE tc.entidade = :entidade
 %s
 %s
