-- Receitas of the parcelas of exercício :exercicio that can enter the rol :idRol, with the debt and parcela
-- data the surcharge calculation (CalculaAcrescimoBaseDTO) needs.
-- A debt belongs to the rol when it is constituted, was included or accounted on or before the reference
-- date :dataLimiteVencimento, and has a parcela that is open (situação of a type 'A' of TipoSituacaoParcela:
-- 1, 22, 23, 24) or whose situação changed after the reference date, with situação legal in :situacaoLegal.
-- The format placeholder receives the GeraRolDTO filter (" and ..." over tribdebito and
-- tribdebitoparcelareceita), so any literal percent sign in this file must be doubled.
SELECT CAST(:idRol AS BIGINT)                          AS idRol,
       tribdebito.iddebito                             AS idDebito,
       tribdebito.entidade                             AS entidade,
       tribdebito.exercicio                            AS exercicio,
       tribdebito.tipocadastro                         AS tipoCadastro,
       tribdebito.cadastrogeral                        AS cadastroGeral,
       tribdebito.guiarecolhimento                     AS divida,
       tribdebito.subdivida                            AS subDivida,
       tribdebitoparcela.parcela                       AS parcela,
       tribdebitoparcela.datavencimento                AS dataVencimento,
       tribdebitoparcela.datalancamento                AS dataLancamento,
       tribdebito.dataprimeiraparcela                  AS dataPrimeiraParcela,
       tribdebito.datacorrecaoigpm                     AS dataCorrecaoIgpm,
       tribdebitoparcela.datacorrecao                  AS dataCorrecao,
       tribdebitoparcela.datacorrecao                  AS dataCorrecaoParcela,
       tribdebitoparcela.datadividaativa               AS dataDividaAtiva,
       tribdebitoparcela.situacaolegal                 AS situacaoLegal,
       tribdebitoparcela.situacaodebito                AS situacaoDebito,
       tribsituacaoparcela.tiposituacaoparcela         AS tipoSituacaoParcela,
       tribsituacaoparcela.descricao                   AS situacaoDebitoDescricao,
       tribdebitoparcela.idprotesto                    AS idProtesto,
       tribdebito.formacorrecao                        AS formaCorrecao,
       COALESCE(tribdebito.parcelado, 'N') = 'S'       AS parcelado,
       COALESCE(tribdebito.reparcelado, 'N') = 'S'     AS reparcelado,
       tribdebito.idparcelamento                       AS idParcelamento,
       tribdebito.descontolei2004                      AS descontoLei2004,
       tribcadastrogeral.pessoa                        AS pessoa,
       tribdebitoparcelareceita.iddebitoparcelareceita AS idDebitoParcelaReceita,
       tribdebitoparcelareceita.receita                AS tributo,
       COALESCE(tribdebitoparcelareceita.valor, 0)     AS valorPrincipal,
       COALESCE(tribdebitoparcelareceita.valororiginal, tribdebitoparcelareceita.valor, 0) AS valorOriginalDebito,
       tribdebitoparcelareceita.valoratualizacao       AS valorAtualizacao
  FROM tribdebito tribdebito
  JOIN tribdebitoparcela tribdebitoparcela
    ON tribdebitoparcela.entidade = tribdebito.entidade
   AND tribdebitoparcela.exercicio = tribdebito.exercicio
   AND tribdebitoparcela.tipocadastro = tribdebito.tipocadastro
   AND tribdebitoparcela.cadastrogeral = tribdebito.cadastrogeral
   AND tribdebitoparcela.guiarecolhimento = tribdebito.guiarecolhimento
   AND tribdebitoparcela.subdivida = tribdebito.subdivida
  JOIN tribsituacaoparcela tribsituacaoparcela
    ON tribsituacaoparcela.situacaoparcela = tribdebitoparcela.situacaodebito
  JOIN tribdebitoparcelareceita tribdebitoparcelareceita
    ON tribdebitoparcelareceita.entidade = tribdebitoparcela.entidade
   AND tribdebitoparcelareceita.exercicio = tribdebitoparcela.exercicio
   AND tribdebitoparcelareceita.tipocadastro = tribdebitoparcela.tipocadastro
   AND tribdebitoparcelareceita.cadastrogeral = tribdebitoparcela.cadastrogeral
   AND tribdebitoparcelareceita.guiarecolhimento = tribdebitoparcela.guiarecolhimento
   AND tribdebitoparcelareceita.subdivida = tribdebitoparcela.subdivida
   AND tribdebitoparcelareceita.parcela = tribdebitoparcela.parcela
  LEFT JOIN tribcadastrogeral tribcadastrogeral
    ON tribcadastrogeral.tipocadastro = tribdebito.tipocadastro
   AND tribcadastrogeral.cadastrogeral = tribdebito.cadastrogeral
 WHERE tribdebito.constituido = 'S'
   AND (tribdebito.datainclusao <= :dataLimiteVencimento
        OR tribdebito.datacontabilizacao <= :dataLimiteVencimento)
   AND (tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
        OR tribdebitoparcela.datasituacao > :dataLimiteVencimento)
   AND COALESCE(tribdebitoparcela.situacaolegal, 0) IN (:situacaoLegal)
   AND tribdebito.exercicio = :exercicio
   %s
 ORDER BY tribdebito.iddebito, tribdebitoparcela.parcela, tribdebitoparcelareceita.iddebitoparcelareceita
