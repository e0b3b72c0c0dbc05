-- Receitas (with value) of open parcelas (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) of
-- constituted debts of entidade :entidade, candidates for a negativação lote. The FILTROS placeholder receives the
-- GeracaoLoteNegativacaoDTO conditions (" and (...)" over tdpr, tdp and cg, with the values written in).
-- Ordered by cadastro (idCadastroGeral first), since the batch groups consecutive rows of one cadastro.
-- The batch reader replaces :entidade with the number itself; DebitoRepositoryImpl binds it.
SELECT tdp.exerciciolivro            AS exercicioLivro,
       tdp.livro                     AS livro,
       tdp.numeroinscricao           AS numeroInscricao,
       tdp.numerofolha               AS numeroFolha,
       tdpr.exercicio                AS exercicioDebito,
       tdpr.tipocadastro             AS tipoCadastro,
       tdpr.cadastrogeral            AS cadastroGeral,
       tdpr.guiarecolhimento         AS divida,
       tdpr.subdivida                AS subDivida,
       tdpr.parcela                  AS parcela,
       td.datalancamento             AS dataLancamento,
       tdp.datavencimento            AS dataVencimento,
       tdp.situacaodebito            AS situacaoDebito,
       tdp.situacaolegal             AS situacaoLegal,
       tsp.tiposituacaoparcela       AS tipoSituacaoParcela,
       tdp.datadividaativa           AS dataDividaAtiva,
       td.dataprimeiraparcela        AS dataPrimeiraParcela,
       tdp.datacorrecao              AS dataCorrecao,
       tdp.datacorrecao              AS dataCorrecaoParcela,
       td.datacorrecaoigpm           AS dataCorrecaoIgpm,
       td.formacorrecao              AS formaCorrecao,
       COALESCE(td.parcelado, 'N') = 'S'   AS parcelado,
       COALESCE(td.reparcelado, 'N') = 'S' AS reparcelado,
       tdpr.receita                  AS tributo,
       p.pessoa                      AS pessoa,
       p.nome                        AS nome,
       p.cnpj_cpf                    AS cnpjCpf,
       p.tipopessoa                  AS tipoPessoa,
       COALESCE(tdpr.valor, 0)         AS valor,
       COALESCE(tdpr.valorjuros, 0)    AS valorJuros,
       COALESCE(tdpr.valormulta, 0)    AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0) AS valorCorrecao,
       td.iddebito                   AS idDebito,
       COALESCE(tgr.cdaindividual, FALSE) AS cdaIndividual,
       tgr.descricao                 AS descricaoDivida,
       tgr.idkey                     AS idDivida,
       tdpr.iddebitoparcelareceita   AS idDebitoParcelaTributo,
       cg.idkey                      AS idCadastroGeral
  FROM tribdebitoparcelareceita tdpr
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  JOIN tribdebito td
    ON td.entidade = tdp.entidade
   AND td.exercicio = tdp.exercicio
   AND td.tipocadastro = tdp.tipocadastro
   AND td.cadastrogeral = tdp.cadastrogeral
   AND td.guiarecolhimento = tdp.guiarecolhimento
   AND td.subdivida = tdp.subdivida
  JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  JOIN tribcadastrogeral cg
    ON cg.tipocadastro = tdpr.tipocadastro
   AND cg.cadastrogeral = tdpr.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = cg.pessoa
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = tdpr.entidade
   AND tgr.exercicio = tdpr.exercicio
   AND tgr.guiarecolhimento = tdpr.guiarecolhimento
 WHERE tdpr.entidade = :entidade
   AND td.constituido = 'S'
   AND tsp.tiposituacaoparcela IN (1, 22, 23, 24)
   AND COALESCE(tdpr.valor, 0) > 0
   $[FILTROS]
 ORDER BY cg.idkey, tdpr.exercicio, tdpr.guiarecolhimento, tdpr.subdivida, tdpr.parcela, tdpr.receita
