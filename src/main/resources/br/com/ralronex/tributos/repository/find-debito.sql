-- Débito (tribDebito, iddebito = id) para a consulta de débitos: chave legada, contribuinte, dívida (guia de
-- recolhimento), datas, contratos de parcelamento/reparcelamento, forma de correção e processo Procon do auto de infração.
SELECT td.iddebito                   AS id,
       td.entidade                   AS entidade,
       td.exercicio                  AS exercicio,
       td.tipocadastro               AS tipoCadastro,
       td.cadastrogeral              AS cadastroGeral,
       p.nome                        AS nomeCadastro,
       td.guiarecolhimento           AS divida,
       tgr.descricao                 AS dividaDescricao,
       td.subdivida                  AS subDivida,
       td.datalancamento             AS dataLancamento,
       td.datainclusao               AS dataInclusao,
       td.datacontabilizacao         AS dataContabilizacao,
       td.dataprimeiraparcela        AS dataPrimeiraParcela,
       td.datacorrecaoigpm           AS dataCorrecaoIgpm,
       td.descontolei2004            AS descontoLei2004,
       td.numeroparcela              AS numeroParcela,
       tp.numerocontrato             AS numContratoParcelamento,
       trp.numerocontrato            AS numContratoReparcelamento,
       td.usuario                    AS usuario,
       td.programa                   AS programa,
       td.isencaoiptu                AS isencaoIptu,
       fc.descricao                  AS formaCorrecao,
       taf.processoprocon            AS processoProcon,
       taf.exercicioprocessoprocon   AS exercicioProcessoProcon,
       td.idparcelamento             AS idParcelamento,
       td.constituido                AS constituido
  FROM tribdebito td
  LEFT JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = td.tipocadastro
   AND tcg.cadastrogeral = td.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
  LEFT JOIN tribparcelamento tp
    ON tp.idparcelamento = td.idparcelamento
  LEFT JOIN tribparcelamento trp
    ON trp.idparcelamento = td.idreparcelamento
  LEFT JOIN formacorrecao fc
    ON fc.formacorrecao = td.formacorrecao
  LEFT JOIN tribautoinfracaodebito tad
    ON tad.entidade = td.entidade
   AND tad.exercicio = td.exercicio
   AND tad.tipocadastro = td.tipocadastro
   AND tad.cadastrogeral = td.cadastrogeral
   AND tad.guiarecolhimento = td.guiarecolhimento
   AND tad.subdivida = td.subdivida
  LEFT JOIN tribautoinfracaofiscal taf
    ON taf.idautoinfracaofiscal = tad.idautoinfracaofiscal
 WHERE td.iddebito = :id
