-- Totals of the monetary update (tribreajuste) :idReajuste over its items (tribdebitoparcelarecreajuste)
-- that pass the screen filter (the filtrosTela placeholder becomes " where ..." over dpre, the item rows): number of
-- debts, original and updated values of the updated parcela receitas, the update itself, and the original
-- value of all parcela receitas of those debts (valorCorrigidoDebito = that plus the update).
WITH itens AS (
SELECT dpre.*
  FROM (SELECT td.iddebito                        AS iddebito,
               tdpr.entidade                      AS entidade,
               tdpr.exercicio                     AS exercicio,
               tdpr.tipocadastro                  AS tipocadastro,
               tdpr.cadastrogeral                 AS cadastrogeral,
               tdpr.guiarecolhimento              AS guiarecolhimento,
               tdpr.subdivida                     AS subdivida,
               tdpr.parcela                       AS parcela,
               tdpr.receita                       AS receita,
               COALESCE(item.valoratualizacao, 0) AS valoratualizacao,
               COALESCE(item.valororiginal, 0)    AS valororiginal,
               COALESCE(item.valor, 0)            AS valor
          FROM tribdebitoparcelarecreajuste item
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = item.iddebitoparcelareceita
          JOIN tribdebito td
            ON td.entidade = tdpr.entidade
           AND td.exercicio = tdpr.exercicio
           AND td.tipocadastro = tdpr.tipocadastro
           AND td.cadastrogeral = tdpr.cadastrogeral
           AND td.guiarecolhimento = tdpr.guiarecolhimento
           AND td.subdivida = tdpr.subdivida
         WHERE item.idreajuste = :idReajuste) dpre
:filtrosTela
),
debitos AS (
SELECT COALESCE(SUM(COALESCE(x.valororiginal, x.valor, 0)), 0) AS valororiginal
  FROM tribdebitoparcelareceita x
  JOIN tribdebito d
    ON d.entidade = x.entidade
   AND d.exercicio = x.exercicio
   AND d.tipocadastro = x.tipocadastro
   AND d.cadastrogeral = x.cadastrogeral
   AND d.guiarecolhimento = x.guiarecolhimento
   AND d.subdivida = x.subdivida
 WHERE d.iddebito IN (SELECT itens.iddebito FROM itens)
)
SELECT (SELECT COUNT(DISTINCT itens.iddebito) FROM itens)                    AS totalRegistros,
       debitos.valororiginal                                                 AS valorOriginalDebito,
       debitos.valororiginal + (SELECT COALESCE(SUM(itens.valoratualizacao), 0) FROM itens) AS valorCorrigidoDebito,
       (SELECT COALESCE(SUM(itens.valororiginal), 0) FROM itens)             AS valorOriginalParcela,
       (SELECT COALESCE(SUM(itens.valor), 0) FROM itens)                     AS valorCorrigidoParcela,
       (SELECT COALESCE(SUM(itens.valoratualizacao), 0) FROM itens)          AS valorAtualizacao
  FROM debitos
