-- Itens (tribRemDebitoAutomaticoDetalhe) da remessa de débito automático idRemessa: parcela enviada, débito, dívida,
-- contribuinte, identificação da opção de débito automático, vencimento, valor da parcela e situação.
SELECT d.idremdebitoautomaticodet        AS id,
       td.iddebito                       AS idDebito,
       d.tipocadastro                    AS tipoCadastro,
       d.cadastrogeral                   AS cadastroGeral,
       d.exercicio                       AS exercicio,
       d.guiarecolhimento                AS guiaRecolhimento,
       tgr.descricao                     AS descricaoGuia,
       d.subdivida                       AS subDivida,
       d.parcela                         AS parcela,
       p.pessoa                          AS pessoa,
       p.nome                            AS nome,
       (SELECT MAX(o.identificacao)
          FROM tribdebitoautomaticoopcao o
         WHERE o.entidade = d.entidade
           AND o.tipocadastro = d.tipocadastro
           AND o.cadastrogeral = d.cadastrogeral
           AND o.guiarecolhimento = d.guiarecolhimento
           AND o.dataexclusao IS NULL)   AS identificacao,
       tdp.datavencimento                AS dataVencimento,
       (SELECT COALESCE(SUM(r.valor), 0)
          FROM tribdebitoparcelareceita r
         WHERE r.entidade = tdp.entidade
           AND r.exercicio = tdp.exercicio
           AND r.tipocadastro = tdp.tipocadastro
           AND r.cadastrogeral = tdp.cadastrogeral
           AND r.guiarecolhimento = tdp.guiarecolhimento
           AND r.subdivida = tdp.subdivida
           AND r.parcela = tdp.parcela)  AS valor,
       tsp.descricao                     AS situacao
  FROM tribremdebitoautomaticodetalhe d
  LEFT JOIN tribdebito td
    ON td.entidade = d.entidade
   AND td.exercicio = d.exercicio
   AND td.tipocadastro = d.tipocadastro
   AND td.cadastrogeral = d.cadastrogeral
   AND td.guiarecolhimento = d.guiarecolhimento
   AND td.subdivida = d.subdivida
  LEFT JOIN tribdebitoparcela tdp
    ON tdp.entidade = d.entidade
   AND tdp.exercicio = d.exercicio
   AND tdp.tipocadastro = d.tipocadastro
   AND tdp.cadastrogeral = d.cadastrogeral
   AND tdp.guiarecolhimento = d.guiarecolhimento
   AND tdp.subdivida = d.subdivida
   AND tdp.parcela = d.parcela
  LEFT JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = d.entidade
   AND tgr.exercicio = d.exercicio
   AND tgr.guiarecolhimento = d.guiarecolhimento
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = d.tipocadastro
   AND tcg.cadastrogeral = d.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
 WHERE d.idremdebitoautomatico = :idRemessa
 ORDER BY d.tipocadastro, d.cadastrogeral, d.exercicio, d.guiarecolhimento, d.subdivida, d.parcela
