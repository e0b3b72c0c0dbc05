-- Débitos em aberto (tipo de situação 'A') da entidade Entidade em todos os cadastros do contribuinte idPessoa
-- (tribCadastroGeral.pessoa), uma linha por receita de parcela, para o atendimento por contribuinte.
-- Filtro recebe condições "... and ..." sobre td, tdp e tsp ("1 = 1" quando nenhum filtro é informado); datavencimentoinicial,
-- datavencimentofinal e DATAATUAL são usados pelo filtro.
SELECT td.TIPOCADASTRO                      AS tipocadastro,
       td.CADASTROGERAL                     AS cadastrogeral,
       TCG.PESSOA                                   AS pessoa,
       td.ENTIDADE                          AS entidade,
       td.EXERCICIO                         AS exercicio,
       td.GUIARECOLHIMENTO                  AS divida,
       td.SUBDIVIDA                         AS subdivida,
       tdpr.RECEITA             AS tributo,
       td.DATALANCAMENTO                    AS datalancamento,
       tdp.DATAVENCIMENTO             AS datavencimento,
       td.DATAPRIMEIRAPARCELA               AS dataprimeiraparcela,
       td.DATACORRECAOIGPM                  AS datacorrecaoigpm,
       tdp.SITUACAOLEGAL              AS situacaolegal,
       tdpr.VALOR               AS valorprincipal,
       td.FORMACORRECAO                     AS formacorrecao,
       CASE WHEN td.PARCELADO = 'S' THEN 1 ELSE 0 END   AS parcelado,
       CASE WHEN td.REPARCELADO = 'S' THEN 1 ELSE 0 END AS reparcelado,
       CASE WHEN td.CONSTITUIDO = 'S' THEN 1 ELSE 0 END AS constituido,
       tdpr.IDDEBITOPARCELARECEITA AS iddebitoparcelareceita,
       td.IDDEBITO                          AS iddebito,
       tdp.PARCELA                    AS parcela,
       CASE WHEN TGR.EMITEBLOQUETO THEN 1 ELSE 0 END AS emiteboleto,
       TGR.DESCRICAO                                AS descricaodivida,
       TSP.TIPOSITUACAOPARCELA                      AS tiposituacaoparcela,
       tdp.IDPROTESTO                 AS idprotesto,
       TSP.DESCRICAO                                AS situacaodebitodescricao,
       TSP.SIGLA                                    AS situacaodebitosigla,
       td.USUARIO                           AS usuario,
       CAST(NULL AS VARCHAR(1))                     AS noprocessocomumunica,
       td.IDPARCELAMENTO                    AS idparcelamento,
       COALESCE(td.DESCONTOIMPOSTO, 0)              AS descontoparcelamento,
       COALESCE(td.DESCONTOMULTAPAGTOEMDIA, 0)      AS descontomultaparcelamento,
       COALESCE(td.DESCONTOJUROSPAGTOEMDIA, 0)      AS descontojurosparcelamento,
       COALESCE(td.DESCONTOJUROSFINANPAGTOEMDIA, 0) AS descontojurosfinanparcelamento,
       tpa.NUMEROCONTRATO              AS numeroparcelamento,
       tpa.ANOCONTRATO                 AS exercicioparcelamento,
       TR.CLASSIFICACAO                             AS classificacaotributo,
       TTR.CLASSIFICACAOTIPOTRIBUTO                 AS classificacaotipotributo,
       CDA.IDKEY                                    AS idcertidao,
       CDA.EXERCICIO                                AS exerciciocertidao,
       CDA.DOCUMENTO                                AS numerocertidao,
       NEG.ID                                       AS negativacao,
       NEG.NUMEROCONTROLE                           AS numerocontrole_negativacao,
       CASE WHEN NEG.SITUACAO IN ('REGISTRADA', 'GERADA') THEN 1 ELSE 0 END AS negativacao_ativa,
       NEG.DATAINCLUSAO                             AS datanegativacao,
       CASE WHEN EXISTS (SELECT 1
                           FROM TRIBESTORNOPARCELAMENTODEBITO EPD
                          WHERE EPD.IDDEBITODESTINO = td.IDDEBITO) THEN 1 ELSE 0 END AS oriundoestornocontrato,
       tdp.IDCARTORIO                 AS cartorio,
       CASE WHEN tpa.PORCONTRIBUINTE THEN 'S' ELSE 'N' END AS porcontribuinte,
       CASE WHEN TGR.SUPERSIMPLES THEN 'S' ELSE 'N' END AS supersimples,
       TGR.DATALIMITEVENCIMENTOBOLETO               AS datalimitevencimentoboleto,
       tdp.DATACORRECAO               AS datacorrecaoparcela,
       tdp.DATADIVIDAATIVA            AS datadividaativa,
       CASE WHEN TGR.PASSIVELREFIS THEN 'S' ELSE 'N' END AS passivelrefis,
       CASE WHEN EXISTS (SELECT 1
                           FROM TRIBSOLICITACAOAPROVACAOITEM SAI
                           JOIN TRIBSOLICITACAOAPROVACAO SA
                             ON SA.ID = SAI.IDSOLICITACAOAPROVACAO
                          WHERE SAI.IDDEBITOPARCELATRIBUTO = tdpr.IDDEBITOPARCELARECEITA
                            AND SA.SITUACAO = 'PENDENTE') THEN 1 ELSE 0 END AS cancelamento_pendente
  FROM TRIBDEBITO td
 INNER JOIN TRIBDEBITOPARCELA tdp
    ON tdp.ENTIDADE = td.ENTIDADE
   AND tdp.EXERCICIO = td.EXERCICIO
   AND tdp.TIPOCADASTRO = td.TIPOCADASTRO
   AND tdp.CADASTROGERAL = td.CADASTROGERAL
   AND tdp.GUIARECOLHIMENTO = td.GUIARECOLHIMENTO
   AND tdp.SUBDIVIDA = td.SUBDIVIDA
 INNER JOIN TRIBDEBITOPARCELARECEITA tdpr
    ON tdpr.ENTIDADE = tdp.ENTIDADE
   AND tdpr.EXERCICIO = tdp.EXERCICIO
   AND tdpr.TIPOCADASTRO = tdp.TIPOCADASTRO
   AND tdpr.CADASTROGERAL = tdp.CADASTROGERAL
   AND tdpr.GUIARECOLHIMENTO = tdp.GUIARECOLHIMENTO
   AND tdpr.SUBDIVIDA = tdp.SUBDIVIDA
   AND tdpr.PARCELA = tdp.PARCELA
 INNER JOIN TRIBSITUACAOPARCELA TSP
    ON TSP.SITUACAOPARCELA = tdp.SITUACAODEBITO
 INNER JOIN TRIBTIPOSITUACAOPARCELA TTSP
    ON TTSP.TIPOSITUACAOPARCELA = TSP.TIPOSITUACAOPARCELA
  LEFT JOIN TRIBCADASTROGERAL TCG
    ON TCG.TIPOCADASTRO = td.TIPOCADASTRO
   AND TCG.CADASTROGERAL = td.CADASTROGERAL
  LEFT JOIN TRIBGUIARECOLHIMENTO TGR
    ON TGR.ENTIDADE = td.ENTIDADE
   AND TGR.EXERCICIO = td.EXERCICIO
   AND TGR.GUIARECOLHIMENTO = td.GUIARECOLHIMENTO
  LEFT JOIN TRIBRECEITA TR
    ON TR.ENTIDADE = tdpr.ENTIDADE
   AND TR.EXERCICIO = tdpr.EXERCICIO
   AND TR.RECEITA = tdpr.RECEITA
  LEFT JOIN TRIBTIPORECEITA TTR
    ON TTR.TIPORECEITA = TR.TIPORECEITA
  LEFT JOIN TRIBPARCELAMENTO tpa
    ON tpa.IDPARCELAMENTO = td.IDPARCELAMENTO
  LEFT JOIN LATERAL (SELECT D.IDKEY, D.EXERCICIO, D.DOCUMENTO
                       FROM TRIBDOCUMENTOITEMDIVIDAATIVA DIDA
                       JOIN TRIBDOCUMENTO D
                         ON D.ENTIDADE = DIDA.ENTIDADE
                        AND D.EXERCICIO = DIDA.EXERCICIO
                        AND D.TIPODOCUMENTO = DIDA.TIPODOCUMENTO
                        AND D.DOCUMENTO = DIDA.DOCUMENTO
                      WHERE DIDA.ENTIDADE = tdpr.ENTIDADE
                        AND DIDA.EXERCICIODEBITO = tdpr.EXERCICIO
                        AND DIDA.TIPOCADASTRO = tdpr.TIPOCADASTRO
                        AND DIDA.CADASTROGERAL = tdpr.CADASTROGERAL
                        AND DIDA.GUIARECOLHIMENTO = tdpr.GUIARECOLHIMENTO
                        AND DIDA.SUBDIVIDA = tdpr.SUBDIVIDA
                        AND DIDA.PARCELA = tdpr.PARCELA
                        AND DIDA.RECEITA = tdpr.RECEITA
                        AND COALESCE(D.CANCELADO, 'N') = 'N'
                      ORDER BY D.EXERCICIO DESC, D.DOCUMENTO DESC
                      FETCH FIRST 1 ROWS ONLY) CDA ON TRUE
  LEFT JOIN LATERAL (SELECT N.ID, N.NUMEROCONTROLE, N.SITUACAO, N.DATAINCLUSAO
                       FROM TRIBNEGATIVACAOITEM NI
                       JOIN TRIBNEGATIVACAO N
                         ON N.ID = NI.NEGATIVACAO
                      WHERE NI.IDDEBITOPARCELARECEITA = tdpr.IDDEBITOPARCELARECEITA
                      ORDER BY N.ID DESC
                      FETCH FIRST 1 ROWS ONLY) NEG ON TRUE
 WHERE TTSP.TIPO = 'A'
   AND td.entidade = :Entidade
   AND TCG.PESSOA = :idPessoa
   AND :Filtro
 ORDER BY td.IDDEBITO, tdp.PARCELA, tdpr.RECEITA
