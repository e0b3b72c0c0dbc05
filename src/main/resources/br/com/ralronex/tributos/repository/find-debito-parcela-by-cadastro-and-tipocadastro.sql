-- Parcelas em aberto (tipo de situação 'A') na situação legal situacaoLegal do cadastro tipoCadastro/cadastroGeral,
-- com o valor somado das receitas, como tabela derivada TD. O chamador acrescenta " AND <busca>" sobre as colunas de
-- TD, o NOT EXISTS de notexists-from-cda-by-debito-parcela.sql, ORDER BY TD.<coluna> e LIMIT/OFFSET.
SELECT TD.idDebito,
       TD.exercicio,
       TD.guiaRecolhimento,
       TD.subDivida,
       TD.parcela,
       TD.idDebitoParcela,
       TD.total_valor
  FROM (SELECT td.iddebito                 AS idDebito,
               tdp.entidade                AS entidade,
               tdp.exercicio               AS exercicio,
               tdp.tipocadastro            AS tipoCadastro,
               tdp.cadastrogeral           AS cadastroGeral,
               tdp.guiarecolhimento        AS guiaRecolhimento,
               tdp.guiarecolhimento        AS divida,
               tdp.subdivida               AS subDivida,
               tdp.parcela                 AS parcela,
               tdp.iddebitoparcela         AS idDebitoParcela,
               tdp.datavencimento          AS dataVencimento,
               COALESCE(SUM(tdpr.valor), 0) AS total_valor,
               COALESCE(SUM(tdpr.valor), 0) AS valor
          FROM tribdebito td
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = td.entidade
           AND tdp.exercicio = td.exercicio
           AND tdp.tipocadastro = td.tipocadastro
           AND tdp.cadastrogeral = td.cadastrogeral
           AND tdp.guiarecolhimento = td.guiarecolhimento
           AND tdp.subdivida = td.subdivida
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.entidade = tdp.entidade
           AND tdpr.exercicio = tdp.exercicio
           AND tdpr.tipocadastro = tdp.tipocadastro
           AND tdpr.cadastrogeral = tdp.cadastrogeral
           AND tdpr.guiarecolhimento = tdp.guiarecolhimento
           AND tdpr.subdivida = tdp.subdivida
           AND tdpr.parcela = tdp.parcela
          JOIN tribsituacaoparcela tsp
            ON tsp.situacaoparcela = tdp.situacaodebito
          JOIN tribtiposituacaoparcela ttsp
            ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
         WHERE tdp.tipocadastro = :tipoCadastro
           AND tdp.cadastrogeral = :cadastroGeral
           AND tdp.situacaolegal = :situacaoLegal
           AND ttsp.tipo = 'A'
         GROUP BY td.iddebito, tdp.entidade, tdp.exercicio, tdp.tipocadastro, tdp.cadastrogeral, tdp.guiarecolhimento,
                  tdp.subdivida, tdp.parcela, tdp.iddebitoparcela, tdp.datavencimento) TD
 WHERE 1 = 1
