-- Débitos constituídos em aberto (tipo de situação 'A') do cadastro de idkey id, uma linha por receita de parcela, com
-- vencimento, vencimento da cota única (parcela 0 em aberto), contencioso, recurso administrativo (tipo 22), valor e
-- os dados do cálculo de acréscimos, para o rastreamento.
SELECT td.entidade                       AS entidade,
       td.exercicio                      AS exercicio,
       a.idkey                           AS idCadastro,
       td.tipocadastro                   AS tipoCadastro,
       td.cadastrogeral                  AS cadastroGeral,
       td.guiarecolhimento               AS divida,
       td.subdivida                      AS subDivida,
       tdp.parcela                       AS parcela,
       tdp.datavencimento                AS dataVencimento,
       (SELECT MAX(cu.datavencimento)
          FROM tribdebitoparcela cu
          JOIN tribsituacaoparcela cus
            ON cus.situacaoparcela = cu.situacaodebito
          JOIN tribtiposituacaoparcela cut
            ON cut.tiposituacaoparcela = cus.tiposituacaoparcela
         WHERE cu.entidade = td.entidade
           AND cu.exercicio = td.exercicio
           AND cu.tipocadastro = td.tipocadastro
           AND cu.cadastrogeral = td.cadastrogeral
           AND cu.guiarecolhimento = td.guiarecolhimento
           AND cu.subdivida = td.subdivida
           AND cu.parcela = 0
           AND cut.tipo = 'A')      AS dataVencimentoCotaUnica,
       (SELECT MAX(cdp.idcontencioso)
          FROM tribcontenciosodebitoparcela cdp
         WHERE cdp.entidade = tdp.entidade
           AND cdp.exercicio = tdp.exercicio
           AND cdp.tipocadastro = tdp.tipocadastro
           AND cdp.cadastrogeral = tdp.cadastrogeral
           AND cdp.guiarecolhimento = tdp.guiarecolhimento
           AND cdp.subdivida = tdp.subdivida
           AND cdp.parcela = tdp.parcela) AS idContencioso,
       CASE WHEN tsp.tiposituacaoparcela = 22 THEN 1 ELSE 0 END AS recursoAdministrativo,
       COALESCE(tdpr.valor, 0)           AS valor,
       td.parcelado                      AS parcelado,
       td.reparcelado                    AS reparcelado,
       td.datalancamento                 AS dataLancamento,
       td.dataprimeiraparcela            AS dataPrimeiraParcela,
       td.datacorrecaoigpm               AS dataCorrecaoIgpm,
       tdp.datacorrecao                  AS dataCorrecaoParcela,
       tdp.datadividaativa               AS dataDividaAtiva,
       td.formacorrecao                  AS formaCorrecao,
       tdp.situacaolegal                 AS situacaoLegal,
       tdpr.receita                      AS receita,
       tdpr.iddebitoparcelareceita       AS idDebitoParcelaTributo
  FROM tribcadastrogeral a
  JOIN tribdebito td
    ON td.tipocadastro = a.tipocadastro
   AND td.cadastrogeral = a.cadastrogeral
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
 WHERE a.idkey = :id
   AND td.constituido = 'S'
   AND ttsp.tipo = 'A'
 ORDER BY a.idkey, td.exercicio, td.guiarecolhimento, td.subdivida, tdp.parcela, tdpr.receita
