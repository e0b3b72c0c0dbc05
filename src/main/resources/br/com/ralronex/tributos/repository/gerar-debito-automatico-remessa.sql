-- Parcelas a enviar numa nova remessa de débito automático: parcelas em aberto (tipo de situação 'A') de débitos
-- constituídos com opção de débito automático vigente (tribDebitoAutomaticoOpcao sem exclusão) e ainda não enviadas em
-- remessa; a forma de cota única (tipo 'U') leva a parcela 0, as demais as parcelas a partir da 1. O marcador FILTROS
-- recebe " AND ..." sobre x (colunas de saída, datavencimento e dataautorizacao); id vem nulo (item novo).
SELECT x.*
  FROM (SELECT CAST(NULL AS BIGINT)      AS id,
               td.entidade               AS entidade,
               o.identificacao           AS identificacao,
               o.banco                   AS banco,
               o.convenio                AS convenio,
               o.dataautorizacao         AS dataAutorizacao,
               o.formapagamento          AS formaPagamento,
               td.iddebito               AS idDebito,
               td.tipocadastro           AS tipoCadastro,
               td.cadastrogeral          AS cadastroGeral,
               td.exercicio              AS exercicio,
               td.guiarecolhimento       AS guiaRecolhimento,
               td.subdivida              AS subDivida,
               tdp.parcela               AS parcela,
               tdp.datavencimento        AS dataVencimento,
               fp.tipoformapagamento     AS tipoFormaPagamento,
               tcg.pessoa                AS pessoa,
               td.dataprimeiraparcela    AS dataPrimeiraParcela,
               ttsp.tipo                 AS tipoSituacaoParcela
          FROM tribdebito td
          JOIN tribdebitoparcela tdp
            ON tdp.entidade = td.entidade
           AND tdp.exercicio = td.exercicio
           AND tdp.tipocadastro = td.tipocadastro
           AND tdp.cadastrogeral = td.cadastrogeral
           AND tdp.guiarecolhimento = td.guiarecolhimento
           AND tdp.subdivida = td.subdivida
          JOIN tribsituacaoparcela tsp
            ON tsp.situacaoparcela = tdp.situacaodebito
          JOIN tribtiposituacaoparcela ttsp
            ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
          JOIN tribdebitoautomaticoopcao o
            ON o.entidade = td.entidade
           AND o.tipocadastro = td.tipocadastro
           AND o.cadastrogeral = td.cadastrogeral
           AND o.guiarecolhimento = td.guiarecolhimento
           AND (o.subdivida IS NULL OR o.subdivida = td.subdivida)
           AND o.dataexclusao IS NULL
          LEFT JOIN tribformapagamento fp
            ON fp.formapagamento = o.formapagamento
          LEFT JOIN tribcadastrogeral tcg
            ON tcg.tipocadastro = td.tipocadastro
           AND tcg.cadastrogeral = td.cadastrogeral
         WHERE td.constituido = 'S'
           AND ttsp.tipo = 'A'
           AND ((fp.tipoformapagamento = 'U' AND tdp.parcela = 0)
                OR (COALESCE(fp.tipoformapagamento, ' ') <> 'U' AND tdp.parcela > 0))
           AND NOT EXISTS (SELECT 1
          FROM tribremdebitoautomaticodetalhe rd
                            WHERE rd.entidade = tdp.entidade
                              AND rd.exercicio = tdp.exercicio
                              AND rd.tipocadastro = tdp.tipocadastro
                              AND rd.cadastrogeral = tdp.cadastrogeral
                              AND rd.guiarecolhimento = tdp.guiarecolhimento
                              AND rd.subdivida = tdp.subdivida
                              AND rd.parcela = tdp.parcela)) x
 WHERE 1 = 1
 $[FILTROS]
