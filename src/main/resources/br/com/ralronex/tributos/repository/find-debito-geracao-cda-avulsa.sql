-- Receitas de uma parcela de débito em dívida ativa (tribDebitoParcelaReceita) da entidade entidade, com dados
-- do livro, do débito, do contribuinte e da dívida, para gerar a CDA avulsa. o marcador FILTROS recebe condições
-- " AND td.... = param" sobre o débito; tipoCadastro, cadastroGeral e parcela vêm sempre ligados.
SELECT tdpr.tipocadastro             AS tipoCadastro,
       tdpr.cadastrogeral            AS cadastroGeral,
       tdp.exerciciolivro            AS exercicioLivro,
       tdp.livro                     AS livro,
       tdpr.entidade                 AS entidade,
       tdpr.exercicio                AS exercicio,
       tdpr.guiarecolhimento         AS guiaRecolhimento,
       tdpr.exercicio                AS exercicioDebito,
       tdpr.subdivida                AS subdivida,
       tdpr.receita                  AS receita,
       tdpr.parcela                  AS parcela,
       COALESCE(tdpr.valor, 0)         AS valor,
       COALESCE(tdpr.valorjuros, 0)    AS valorJuros,
       COALESCE(tdpr.valormulta, 0)    AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0) AS valorCorrecao,
       tdp.numeroinscricao           AS numeroInscricao,
       tdp.numerofolha               AS numeroFolha,
       cg.pessoa                     AS pessoa,
       td.datalancamento             AS dataLancamento,
       td.dataprimeiraparcela        AS dataPrimeiraParcela,
       tdp.datavencimento            AS dataVencimento,
       td.datacorrecaoigpm           AS dataCorrecaoIgpm,
       tdp.datacorrecao              AS dataCorrecaoParcela,
       tdp.datadividaativa           AS dataDividaAtiva,
       td.formacorrecao              AS formaCorrecao,
       td.parcelado                  AS parcelado,
       tdp.situacaolegal             AS situacaoLegal,
       tgr.idkey                     AS dividaId,
       tgr.descricao                 AS descricaoGuia,
       tgr.apelido                   AS apelido,
       tgr.tipoguiarecolhimento      AS tipoguiarecolhimento,
       COALESCE(tgr.inativa, FALSE)  AS inativo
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
  JOIN tribcadastrogeral cg
    ON cg.tipocadastro = td.tipocadastro
   AND cg.cadastrogeral = td.cadastrogeral
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
 WHERE td.entidade = :entidade
   AND tdp.parcela = :parcela
 $[FILTROS]
 ORDER BY tdpr.receita
