-- Itens da remessa de débito automático idRemessa (tribRemDebitoAutomaticoDetalhe, trocado no texto pelo número) para
-- gerar de novo os boletos: id do item, débito, parcela, vencimento, opção de débito automático e o tipo de situação
-- da parcela ('B' = baixada: o item é apagado).
SELECT x.*
  FROM (SELECT rd.idremdebitoautomaticodet AS id,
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
          FROM tribremdebitoautomaticodetalhe rd
          JOIN tribdebito td
            ON td.entidade = rd.entidade
           AND td.exercicio = rd.exercicio
           AND td.tipocadastro = rd.tipocadastro
           AND td.cadastrogeral = rd.cadastrogeral
           AND td.guiarecolhimento = rd.guiarecolhimento
           AND td.subdivida = rd.subdivida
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
         WHERE rd.idremdebitoautomatico = :idRemessa
           AND tdp.parcela = rd.parcela) x
