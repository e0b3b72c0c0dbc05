-- Créditos do contribuinte (tribCreditoContribuinte) lançados a partir de uma parcela de débito
-- (itens tribCreditoContribuinteItem das receitas da parcela), com valores lançado e devolvido, bloqueto e lote.
SELECT tcc.exercicio                            AS exercicio,
       tcc.creditocontribuinte                  AS creditoContribuinte,
       COALESCE(SUM(tcci.valorlancado), 0)      AS valorLancado,
       COALESCE(SUM(tcci.valordevolvido), 0)    AS valorDevolvido,
       tcc.bloqueto                             AS bloqueto,
       tcc.exerciciobloqueto                    AS exercicioBloqueto,
       tcc.lote                                 AS lote,
       tcc.exerciciolote                        AS exercicioLote
  FROM tribdebitoparcelareceita tdpr
  JOIN tribcreditocontribuinteitem tcci
    ON tcci.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
  JOIN tribcreditocontribuinte tcc
    ON tcc.entidade = tcci.entidade
   AND tcc.exercicio = tcci.exercicio
   AND tcc.creditocontribuinte = tcci.creditocontribuinte
 WHERE tdpr.entidade = :entidade
   AND tdpr.tipocadastro = :tipoCadastro
   AND tdpr.cadastrogeral = :cadastroGeral
   AND tdpr.guiarecolhimento = :divida
   AND tdpr.subdivida = :subdivida
   AND tdpr.parcela = :parcela
 GROUP BY tcc.exercicio, tcc.creditocontribuinte, tcc.bloqueto, tcc.exerciciobloqueto, tcc.lote, tcc.exerciciolote
 ORDER BY tcc.exercicio, tcc.creditocontribuinte
