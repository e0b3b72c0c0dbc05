-- Extrato dos débitos das CDAs (tribDocumento doc e seus itens tribDocumentoItemDividaAtiva): uma linha por receita de
-- parcela da certidão e pagamento não estornado dela, com contribuinte e endereço, cadastro, dívida, situação,
-- parcelamento, negativação e valores (lançados e pagos). O marcador WHERE_TEMPLATE recebe o WHERE sobre doc.
SELECT 0                                     AS filtroTodosCadastros,
       p.pessoa                              AS pessoa,
       p.nome                                AS nomeContribuinte,
       p.cnpj_cpf                            AS cnpjCpfContribuinte,
       ep.numero                             AS numeroContribuinte,
       ep.complemento                        AS complementoContribuinte,
       lep.descricao                         AS logradouroContribuinte,
       tlep.descricao                        AS tipoLogradouroContribuinte,
       cep.descricao                         AS cidadeContribuinte,
       cep.unidadefederacao                  AS unidadeFederacaoContribuinte,
       tl.descricao                          AS tipoLogradouro,
       l.descricao                           AS logradouro,
       tcg.numero                            AS numero,
       tcg.complemento                       AS complemento,
       tci.inscricaocadastral                AS inscricaoCadastral,
       tci.quadricula_inscricaocadastral     AS quadricula,
       tci.distrito_inscricaocadastral       AS distrito,
       ts.setor                              AS setor,
       tci.quadra_inscricaocadastral         AS quadra,
       tci.lote_inscricaocadastral           AS loteInscricaoCadastral,
       tci.unidade_inscricaocadastral        AS unidade,
       tci.complementolote                   AS complementoLote,
       b.descricao                           AS bairro,
       CAST(tcg.cep AS VARCHAR(10))          AS cep,
       tcm.numeroregistro                    AS numeroRegistro,
       tcm.telefone                          AS telefone,
       p.nomefantasia                        AS nomeFantasia,
       p.rg                                  AS rg,
       p.inscricaoestadual                   AS inscricaoEstadual,
       p.atividadeprincipal                  AS atividadePrincipal,
       tgr.descricao                         AS descricaoDivida,
       tcm.cadastrogeralimobiliario          AS cadastroGeralImobiliario,
       tci.areatotalconstruida               AS areaConstruida,
       tcg.cadastrogeralanterior             AS cadastroGeralAnterior,
       td.iddebito                           AS idDebito,
       td.entidade                           AS entidade,
       td.exercicio                          AS exercicio,
       td.tipocadastro                       AS tipoCadastro,
       td.cadastrogeral                      AS cadastroGeral,
       td.guiarecolhimento                   AS divida,
       td.subdivida                          AS subDivida,
       tdp.parcela                           AS parcela,
       tdpr.receita                          AS tributo,
       tr.classificacao                      AS classificacaoTributo,
       ttr.classificacaotipotributo          AS classificacaoTipoTributo,
       td.datalancamento                     AS dataLancamento,
       tdp.datavencimento                    AS dataVencimento,
       td.dataprimeiraparcela                AS dataPrimeiraParcela,
       td.datacorrecaoigpm                   AS dataCorrecaoIgpm,
       tdp.datacorrecao                      AS dataCorrecaoParcela,
       tdp.datadividaativa                   AS dataDividaAtiva,
       tdp.situacaolegal                     AS situacaoLegal,
       td.formacorrecao                      AS formaCorrecao,
       td.parcelado                          AS parcelado,
       td.reparcelado                        AS reparcelado,
       td.constituido                        AS constituido,
       td.idparcelamento                     AS idParcelamento,
       td.usuario                            AS usuario,
       COALESCE(td.descontoimposto, 0)              AS descontoParcelamento,
       COALESCE(td.descontomultapagtoemdia, 0)      AS descontoMultaParcelamento,
       COALESCE(td.descontojurospagtoemdia, 0)      AS descontoJurosParcelamento,
       COALESCE(td.descontojurosfinanpagtoemdia, 0) AS descontoJurosFinanParcelamento,
       tdp.idprotesto                        AS idProtesto,
       tdp.processojudicial                  AS processoJudicial,
       tsp.tiposituacaoparcela               AS tipoSituacaoParcela,
       tsp.descricao                         AS situacaoDebitoDescricao,
       tsp.sigla                             AS siglaSituacao,
       tpa.numerocontrato                    AS numeroContrato,
       tpa.anocontrato                       AS anoContrato,
       doc.idkey                             AS idCda,
       doc.documento                         AS numeroCda,
       doc.exercicio                         AS exercicioCda,
       tribnegativacao.id                    AS negativacao,
       tribnegativacao.numerocontrole        AS numeroControleNegativacao,
       tribnegativacao.datainclusao          AS dataNegativacao,
       CASE WHEN tribnegativacao.situacao IN ('REGISTRADA', 'GERADA') THEN 1 ELSE 0 END AS negativacaoAtiva,
       (SELECT MAX(obs.observacao)
          FROM tribdebitoparcelaobservacao obs
         WHERE obs.entidade = tdp.entidade
           AND obs.exercicio = tdp.exercicio
           AND obs.tipocadastro = tdp.tipocadastro
           AND obs.cadastrogeral = tdp.cadastrogeral
           AND obs.guiarecolhimento = tdp.guiarecolhimento
           AND obs.subdivida = tdp.subdivida
           AND obs.parcela = tdp.parcela)    AS observacaoParcela,
       CASE WHEN EXISTS (SELECT 1
                           FROM tribsolicitacaoaprovacaoitem sai
                           JOIN tribsolicitacaoaprovacao sa
                             ON sa.id = sai.idsolicitacaoaprovacao
                          WHERE sai.iddebitoparcelatributo = tdpr.iddebitoparcelareceita
                            AND sa.situacao = 'PENDENTE') THEN 1 ELSE 0 END AS cancelamentoPendente,
       COALESCE(tdpr.valor, 0)               AS valorPrincipal,
       COALESCE(tdpr.valorjuros, 0)          AS valorJuros,
       COALESCE(tdpr.valormulta, 0)          AS valorMulta,
       COALESCE(tdpr.valorcorrecao, 0)       AS valorCorrecao,
       COALESCE(tdpr.valordesconto, 0)       AS valorDescontoPrincipal,
       COALESCE(tdpr.valororiginal, 0)       AS valorOriginalDebito,
       tp.exerciciopagamento                 AS exercicioPagamento,
       tp.datapagamento                      AS dataPagamento,
       tp.databaixa                          AS dataMovimento,
       COALESCE(tpd.valorpago, 0)            AS valorPago,
       COALESCE(tpd.valorjuros, 0)           AS valorJurosPagamento,
       COALESCE(tpd.valormulta, 0)           AS valorMultaPagamento,
       COALESCE(tpd.valorcorrecao, 0)        AS valorCorrecaoPagamento,
       COALESCE(tpd.valordesconto, 0)        AS valorDescontoPagamento
  FROM tribdocumento doc
 INNER JOIN tribdocumentoitemdividaativa dida
    ON dida.entidade = doc.entidade
   AND dida.exercicio = doc.exercicio
   AND dida.tipodocumento = doc.tipodocumento
   AND dida.documento = doc.documento
 INNER JOIN tribdebito td
    ON td.entidade = dida.entidade
   AND td.exercicio = dida.exerciciodebito
   AND td.tipocadastro = dida.tipocadastro
   AND td.cadastrogeral = dida.cadastrogeral
   AND td.guiarecolhimento = dida.guiarecolhimento
   AND td.subdivida = dida.subdivida
 INNER JOIN tribdebitoparcela tdp
    ON tdp.entidade = td.entidade
   AND tdp.exercicio = td.exercicio
   AND tdp.tipocadastro = td.tipocadastro
   AND tdp.cadastrogeral = td.cadastrogeral
   AND tdp.guiarecolhimento = td.guiarecolhimento
   AND tdp.subdivida = td.subdivida
 INNER JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = tdp.entidade
   AND tdpr.exercicio = tdp.exercicio
   AND tdpr.tipocadastro = tdp.tipocadastro
   AND tdpr.cadastrogeral = tdp.cadastrogeral
   AND tdpr.guiarecolhimento = tdp.guiarecolhimento
   AND tdpr.subdivida = tdp.subdivida
   AND tdpr.parcela = tdp.parcela
   AND tdpr.parcela = dida.parcela
   AND tdpr.receita = dida.receita
 INNER JOIN tribsituacaoparcela tsp
    ON tsp.situacaoparcela = tdp.situacaodebito
 INNER JOIN tribtiposituacaoparcela ttsp
    ON ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela
 INNER JOIN tribcadastrogeral tcg
    ON tcg.tipocadastro = td.tipocadastro
   AND tcg.cadastrogeral = td.cadastrogeral
  LEFT JOIN pessoa p
    ON p.pessoa = tcg.pessoa
  LEFT JOIN enderecopessoa ep
    ON ep.pessoa = p.pessoa
   AND ep.sequencia = p.sequenciaendereco
  LEFT JOIN logradouro lep
    ON lep.idkey = ep.logradouro_idkey
  LEFT JOIN tipologradouro tlep
    ON tlep.tipologradouro = lep.tipologradouro
  LEFT JOIN cidade cep
    ON cep.cidade = ep.cidade
  LEFT JOIN logradouro l
    ON l.idkey = tcg.logradouro_idkey
  LEFT JOIN tipologradouro tl
    ON tl.tipologradouro = l.tipologradouro
  LEFT JOIN bairro b
    ON b.idkey = tcg.bairro_idkey
  LEFT JOIN tribcadastroimobiliario tci
    ON tci.tribcadastrogeral_idkey = tcg.idkey
  LEFT JOIN tribsetor ts
    ON ts.idkey = tci.tribsetor_idkey
  LEFT JOIN tribcadastromobiliario tcm
    ON tcm.tribcadastrogeral_idkey = tcg.idkey
  LEFT JOIN tribguiarecolhimento tgr
    ON tgr.entidade = td.entidade
   AND tgr.exercicio = td.exercicio
   AND tgr.guiarecolhimento = td.guiarecolhimento
  LEFT JOIN tribreceita tr
    ON tr.entidade = tdpr.entidade
   AND tr.exercicio = tdpr.exercicio
   AND tr.receita = tdpr.receita
  LEFT JOIN tribtiporeceita ttr
    ON ttr.tiporeceita = tr.tiporeceita
  LEFT JOIN tribparcelamento tpa
    ON tpa.idparcelamento = td.idparcelamento
  LEFT JOIN tribnegativacao
    ON tribnegativacao.id = tdp.negativacao
  LEFT JOIN tribpagamentodebito tpd
    ON tpd.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
   AND tpd.dataestorno IS NULL
  LEFT JOIN tribpagamentobloqueto tpb
    ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
  LEFT JOIN tribpagamento tp
    ON tp.entidade = tpb.entidade
   AND tp.exerciciopagamento = tpb.exerciciopagamento
   AND tp.pagamento = tpb.pagamento
 [WHERE_TEMPLATE]
 ORDER BY td.iddebito, tdp.parcela, tdpr.receita
