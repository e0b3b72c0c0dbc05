-- Items of the monetary update (tribreajuste) :idReajuste of parcelamento debts: one row per debt (or per
-- debt and receita when the AGRUPAMENTO_TRIBUTO placeholder becomes ",dpre.receita"), with the lowest updated parcela and
-- the summed update, original and updated values of its parcela receitas (tribdebitoparcelarecreajuste).
-- The FILTRO_RSQL placeholder becomes " where ..." over dpre (the item rows); the caller wraps the text in a COUNT and
-- appends ORDER BY over the DTO property names and the pagination.
SELECT dpre.iddebito                AS idDebito,
       dpre.entidade                AS entidade,
       dpre.exercicio               AS exercicio,
       dpre.tipocadastro            AS tipoCadastro,
       dpre.cadastrogeral           AS cadastroGeral,
       dpre.guiarecolhimento        AS guiaRecolhimento,
       dpre.subdivida               AS subdivida,
       MIN(dpre.parcela)            AS minParcela,
       SUM(dpre.valoratualizacao)   AS valorAtualizacao,
       SUM(dpre.valororiginal)      AS valorOriginal,
       SUM(dpre.valor)              AS valor
       $AGRUPAMENTO_TRIBUTO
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
$FILTRO_RSQL
 GROUP BY dpre.iddebito, dpre.entidade, dpre.exercicio, dpre.tipocadastro, dpre.cadastrogeral,
          dpre.guiarecolhimento, dpre.subdivida $AGRUPAMENTO_TRIBUTO
