-- Habite-se documents (tribdocumento, tipos 15 and 52 of TipoDocumentoEnum) not cancelled, with the data
-- SisObra needs for the habite-se: the latest alvará de construção of the same projeto (ALVARA), projeto,
-- obra, owner, responsáveis, areas and the send status.
-- DOC is the document, PJ its projeto, SO the SisObra record of the document (key: exercício, tipo padded
-- to 4 digits and número padded to 6, as SisObraServiceUtils.montarChaveSisObra builds it), CG/TIT the
-- cadastro of the obra and its titular, DONO the owner of the obra (projeto pessoa, else document pessoa);
-- RPROJ/REXEC are the first responsáveis of the projeto for the projeto (tipo P or A) and the execução
-- (T or A), with their professional card and SisObra profession. The caller replaces the selection
-- placeholder with an optional "AND DOC.DOCUMENTO [NOT] IN (ids)" plus the screen filter (over DOC, PJ
-- and SO) and the period placeholder with the emission date range (:dataInicial, :dataFinal); it wraps the
-- text in a COUNT and appends the pagination, or wraps it as ENVIO filtering the SisObra ids.
SELECT CAST(ALVARA.documento AS VARCHAR(20))         AS nroAlvaraHabitese,
       ALVARA.dataemissao                            AS dataAlvaraHabitese,
       ALVARA.exercicio                              AS anoAlvaraHabitese,
       ALVARA.tipodocumento                          AS tipoDocumentoAlvara,
       DOC.EXERCICIO                                 AS exercicioDocumento,
       DOC.TIPODOCUMENTO                             AS tipoDocumento,
       DOC.DOCUMENTO                                 AS documento,
       DOC.DATAEMISSAO                               AS dataEmissao,
       COALESCE(PJ.TIPOCADASTRO, DOC.TIPOCADASTRO)   AS tipoCadastro,
       COALESCE(PJ.CADASTROGERAL, DOC.CADASTROGERAL) AS cadastroGeral,
       PJ.EXERCICIO                                  AS exercicioProjeto,
       PJ.PROJETO                                    AS projeto,
       ITENS.datainicio                              AS dataInicio,
       ITENS.datafim                                 AS dataEncerramento,
       PJ.SITUACAO                                   AS situacao,
       COALESCE(PJ.PROCESSOSEI, CAST(PJ.IDPROCESSO AS VARCHAR(20))) AS numeroProcesso,
       COALESCE(PJ.PESSOA, DOC.PESSOA)               AS pessoa,
       PJ.PESSOARESPONSAVEL                          AS pessoaResponsavel,
       PJ.TIPOVINCULO                                AS tipoVinculo,
       PJ.NOMEOBRA                                   AS obraNome,
       TLG.DESCRICAO                                 AS obraTipoLogradouro,
       LGR.DESCRICAO                                 AS obraLogradouro,
       CG.NUMERO                                     AS obraNumero,
       COALESCE(PJ.COMPLEMENTO, CG.COMPLEMENTO)      AS obraComplemento,
       BAI.DESCRICAO                                 AS obraBairro,
       CAST(CG.CEP AS VARCHAR(20))                   AS obraCEP,
       PJ.AREA                                       AS areaTotal,
       ITENS.area                                    AS area,
       CASE WHEN LENGTH(DONO.CNPJ_CPF) = 14 THEN DONO.CNPJ_CPF END AS cnpjProprietarioObra,
       CASE WHEN LENGTH(DONO.CNPJ_CPF) = 11 THEN DONO.CNPJ_CPF END AS cpfProprietarioObra,
       CASE WHEN LENGTH(DONO.CNPJ_CPF) = 14 THEN DONO.CNPJ_CPF END AS cnpjDonoObra,
       CASE WHEN LENGTH(DONO.CNPJ_CPF) = 11 THEN DONO.CNPJ_CPF END AS cpfDonoObra,
       TIT.NOME                                      AS proprietarioImovel,
       RPROJ.nome                                    AS nomeRespProjeto,
       RPROJ.carteira                                AS nroCarteiraRespProjeto,
       REXEC.nome                                    AS nomeRespExec,
       REXEC.carteira                                AS nroCarteiraRespExec,
       CASE WHEN RPROJ.tipo = 'ARQUITETO' THEN RPROJ.nome END     AS nomeArquitetoRespProj,
       CASE WHEN RPROJ.tipo <> 'ARQUITETO' THEN RPROJ.nome END    AS nomeEngenheiroRespProj,
       CASE WHEN REXEC.tipo = 'ARQUITETO' THEN REXEC.nome END     AS nomeArquitetoRespExec,
       CASE WHEN REXEC.tipo <> 'ARQUITETO' THEN REXEC.nome END    AS nomeEngenheiroRespExec,
       PJ.ART                                        AS artEngenheiro,
       PJ.RRT                                        AS rrtArquiteto,
       COALESCE(SO.SITUACAOENVIODOC, 'PENDENTE')     AS situacaoEnvio,
       RPROJ.tipocarteira                            AS tipoCarteiraRespProjeto,
       REXEC.tipocarteira                            AS tipoCarteiraRespExec,
       CASE WHEN RPROJ.tipo = 'ARQUITETO' THEN RPROJ.carteira END  AS cauArquitetoRespProj,
       CASE WHEN RPROJ.tipo <> 'ARQUITETO' THEN RPROJ.carteira END AS creaEngenheiroRespProj,
       CASE WHEN REXEC.tipo = 'ARQUITETO' THEN REXEC.carteira END  AS cauArquitetoRespExec,
       CASE WHEN REXEC.tipo <> 'ARQUITETO' THEN REXEC.carteira END AS creaEngenheiroRespExec,
       DOC.CNPJ_CPF                                  AS cnpjCpfDocumento,
       SO.ID                                         AS idSisObraHabitese
  FROM TRIBDOCUMENTO DOC
  LEFT JOIN TRIBPROJETO PJ
    ON PJ.ENTIDADE = DOC.ENTIDADE
   AND PJ.EXERCICIO = DOC.EXERCICIOPROJETO
   AND PJ.PROJETO = DOC.PROJETO
  LEFT JOIN SISOBRAHABITESE SO
    ON SO.IDSISOBRAHABITESE = CAST(DOC.EXERCICIO AS VARCHAR(4)) || LPAD(CAST(DOC.TIPODOCUMENTO AS VARCHAR(4)), 4, '0') || LPAD(CAST(DOC.DOCUMENTO AS VARCHAR(6)), 6, '0')
  LEFT JOIN TRIBDOCUMENTOTIPO DT
    ON DT.TIPODOCUMENTO = DOC.TIPODOCUMENTO
  LEFT JOIN TRIBCADASTROGERAL CG
    ON CG.TIPOCADASTRO = COALESCE(PJ.TIPOCADASTRO, DOC.TIPOCADASTRO)
   AND CG.CADASTROGERAL = COALESCE(PJ.CADASTROGERAL, DOC.CADASTROGERAL)
  LEFT JOIN PESSOA TIT
    ON TIT.PESSOA = CG.PESSOA
  LEFT JOIN PESSOA DONO
    ON DONO.PESSOA = COALESCE(PJ.PESSOA, DOC.PESSOA)
  LEFT JOIN LOGRADOURO LGR
    ON LGR.IDKEY = CG.LOGRADOURO_IDKEY
  LEFT JOIN TIPOLOGRADOURO TLG
    ON TLG.TIPOLOGRADOURO = LGR.TIPOLOGRADOURO
  LEFT JOIN BAIRRO BAI
    ON BAI.IDKEY = CG.BAIRRO_IDKEY
  LEFT JOIN LATERAL (SELECT MIN(pi.datainicioobra) AS datainicio,
                            MAX(pi.datafimobra)    AS datafim,
                            SUM(pi.area)           AS area
                       FROM tribprojetoitem pi
                      WHERE pi.entidade = PJ.ENTIDADE
                        AND pi.exercicio = PJ.EXERCICIO
                        AND pi.projeto = PJ.PROJETO) ITENS
    ON TRUE
  LEFT JOIN LATERAL (SELECT rp.nome                      AS nome,
                            ppr.nrocarteiraprofissional  AS carteira,
                            cpr.abreviacao               AS tipocarteira,
                            UPPER(spr.descricao)         AS tipo
                       FROM tribprojetoresponsavel r
                       JOIN pessoa rp
                         ON rp.pessoa = r.pessoa
                       LEFT JOIN tribsisobraprofissao spr
                         ON spr.profissao = r.profissaosisobra
                       LEFT JOIN LATERAL (SELECT pp.nrocarteiraprofissional, pp.carteiraprofissional
                                            FROM profissionalprofissao pp
                                           WHERE pp.pessoa = r.pessoa
                                           ORDER BY pp.principal DESC NULLS LAST, pp.sequencia
                                           LIMIT 1) ppr
                         ON TRUE
                       LEFT JOIN carteiraprofissional cpr
                         ON cpr.carteiraprofissional = ppr.carteiraprofissional
                      WHERE r.entidade = PJ.ENTIDADE
                        AND r.exercicio = PJ.EXERCICIO
                        AND r.projeto = PJ.PROJETO
                        AND r.tipo IN ('P', 'A')
                      ORDER BY r.sequencia
                      LIMIT 1) RPROJ
    ON TRUE
  LEFT JOIN LATERAL (SELECT rp.nome                      AS nome,
                            ppr.nrocarteiraprofissional  AS carteira,
                            cpr.abreviacao               AS tipocarteira,
                            UPPER(spr.descricao)         AS tipo
                       FROM tribprojetoresponsavel r
                       JOIN pessoa rp
                         ON rp.pessoa = r.pessoa
                       LEFT JOIN tribsisobraprofissao spr
                         ON spr.profissao = r.profissaosisobra
                       LEFT JOIN LATERAL (SELECT pp.nrocarteiraprofissional, pp.carteiraprofissional
                                            FROM profissionalprofissao pp
                                           WHERE pp.pessoa = r.pessoa
                                           ORDER BY pp.principal DESC NULLS LAST, pp.sequencia
                                           LIMIT 1) ppr
                         ON TRUE
                       LEFT JOIN carteiraprofissional cpr
                         ON cpr.carteiraprofissional = ppr.carteiraprofissional
                      WHERE r.entidade = PJ.ENTIDADE
                        AND r.exercicio = PJ.EXERCICIO
                        AND r.projeto = PJ.PROJETO
                        AND r.tipo IN ('T', 'A')
                      ORDER BY r.sequencia
                      LIMIT 1) REXEC
    ON TRUE
  LEFT JOIN LATERAL (SELECT alv.documento      AS documento,
                            alv.dataemissao    AS dataemissao,
                            alv.exercicio      AS exercicio,
                            alv.tipodocumento  AS tipodocumento
                       FROM tribdocumento alv
                      WHERE alv.entidade = DOC.ENTIDADE
                        AND alv.exercicioprojeto = DOC.EXERCICIOPROJETO
                        AND alv.projeto = DOC.PROJETO
                        AND alv.tipodocumento IN (14, 49, 50, 51)
                        AND COALESCE(alv.cancelado, 'N') <> 'S'
                      ORDER BY alv.dataemissao DESC, alv.idkey DESC
                      LIMIT 1) ALVARA
    ON TRUE
 WHERE DOC.TIPODOCUMENTO IN (15, 52)
   AND COALESCE(DOC.CANCELADO, 'N') <> 'S'
   [FILTRO_SELECIONADOS]
   [FILTRO_PERIODO]
 ORDER BY DOC.DATAEMISSAO, DOC.EXERCICIO, DOC.TIPODOCUMENTO, DOC.DOCUMENTO
