-- Open parcelas (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24) that can be transferred to
-- another cadastro, with the type's description and the parcela's value (sum of its receitas). The format
-- placeholder receives the filter (" and ..." over tribdebitoparcela and tribdebito: cadastro, exercício,
-- dívida, datas, parcelado/reparcelado), so any literal percent sign here must be doubled. The caller
-- wraps the text in a COUNT and appends ORDER BY over the DTO property names, hence the outer select.
SELECT *
  FROM (SELECT tribdebitoparcela.iddebitoparcela   AS idDebitoParcela,
               tribdebito.iddebito                 AS idDebito,
               tribdebitoparcela.tipocadastro      AS tipoCadastro,
               tribdebitoparcela.cadastrogeral     AS cadastroGeral,
               tribdebitoparcela.exercicio         AS exercicio,
               tribdebitoparcela.guiarecolhimento  AS divida,
               tribdebitoparcela.subdivida         AS subDivida,
               tribdebitoparcela.parcela           AS parcela,
               CASE tribsituacaoparcela.tiposituacaoparcela
                    WHEN 1 THEN 'Aberto/Devedor'
                    WHEN 22 THEN 'Recurso Administrativo'
                    WHEN 23 THEN 'Sub-Júdice'
                    WHEN 24 THEN 'Divida Suspensa'
               END                                 AS situacao,
               tribdebitoparcela.situacaolegal     AS situacaoLegal,
               tribdebitoparcela.datalancamento    AS dataLancamento,
               tribdebitoparcela.datavencimento    AS dataVencimento,
               (SELECT COALESCE(SUM(dpr.valor), 0)
                  FROM tribdebitoparcelareceita dpr
                 WHERE dpr.entidade = tribdebitoparcela.entidade
                   AND dpr.exercicio = tribdebitoparcela.exercicio
                   AND dpr.tipocadastro = tribdebitoparcela.tipocadastro
                   AND dpr.cadastrogeral = tribdebitoparcela.cadastrogeral
                   AND dpr.guiarecolhimento = tribdebitoparcela.guiarecolhimento
                   AND dpr.subdivida = tribdebitoparcela.subdivida
                   AND dpr.parcela = tribdebitoparcela.parcela) AS valor
          FROM tribdebitoparcela tribdebitoparcela
          JOIN tribdebito tribdebito
            ON tribdebito.entidade = tribdebitoparcela.entidade
           AND tribdebito.exercicio = tribdebitoparcela.exercicio
           AND tribdebito.tipocadastro = tribdebitoparcela.tipocadastro
           AND tribdebito.cadastrogeral = tribdebitoparcela.cadastrogeral
           AND tribdebito.guiarecolhimento = tribdebitoparcela.guiarecolhimento
           AND tribdebito.subdivida = tribdebitoparcela.subdivida
          JOIN tribsituacaoparcela tribsituacaoparcela
            ON tribsituacaoparcela.situacaoparcela = tribdebitoparcela.situacaodebito
         WHERE tribsituacaoparcela.tiposituacaoparcela IN (1, 22, 23, 24)
           %s) parcelas
