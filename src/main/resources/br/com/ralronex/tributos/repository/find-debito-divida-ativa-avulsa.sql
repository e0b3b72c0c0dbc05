-- Parcelas de débito inscritas em dívida ativa (com livro) e em aberto (tipo de situação 'A'), com o valor da
-- parcela, para a emissão de CDA avulsa. o marcador FILTROS recebe condições " AND ..." sobre o alias a.
SELECT a.*
  FROM (SELECT tdp.entidade                AS entidade,
               tdp.exercicio               AS exercicio,
               tdp.tipocadastro            AS tipoCadastro,
               tdp.cadastrogeral           AS cadastroGeral,
               tdp.guiarecolhimento        AS guiaRecolhimento,
               tdp.subdivida               AS subDivida,
               tdp.parcela                 AS parcela,
               tdp.exerciciolivro          AS exercicioLivro,
               tdp.livro                   AS livro,
               tsp.situacaoparcela         AS situacaoParcela,
               tsp.descricao               AS descricao,
               tdp.situacaolegal           AS situacaoLegal,
               tsp.tiposituacaoparcela     AS tiposituacaoparcela,
               tdp.situacaodebito          AS situacaodebito,
               COALESCE((SELECT SUM(tdpr.valor)
                           FROM tribdebitoparcelareceita tdpr
                          WHERE tdpr.entidade = tdp.entidade
                            AND tdpr.exercicio = tdp.exercicio
                            AND tdpr.tipocadastro = tdp.tipocadastro
                            AND tdpr.cadastrogeral = tdp.cadastrogeral
                            AND tdpr.guiarecolhimento = tdp.guiarecolhimento
                            AND tdpr.subdivida = tdp.subdivida
                            AND tdpr.parcela = tdp.parcela), 0) AS valor,
               td.iddebito                 AS idDebito
          FROM tribdebitoparcela tdp
          JOIN tribdebito td
            ON td.entidade = tdp.entidade
           AND td.exercicio = tdp.exercicio
           AND td.tipocadastro = tdp.tipocadastro
           AND td.cadastrogeral = tdp.cadastrogeral
           AND td.guiarecolhimento = tdp.guiarecolhimento
           AND td.subdivida = tdp.subdivida
          JOIN tribsituacaoparcela tsp
            ON tsp.situacaoparcela = tdp.situacaodebito
          JOIN tribtiposituacaoparcela ttsp
            ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
         WHERE tdp.livro IS NOT NULL
           AND ttsp.tipo = 'A') a
 WHERE 1 = 1
 $[FILTROS]
 ORDER BY a.entidade, a.exercicio, a.tipoCadastro, a.cadastroGeral, a.guiaRecolhimento, a.subDivida, a.parcela
