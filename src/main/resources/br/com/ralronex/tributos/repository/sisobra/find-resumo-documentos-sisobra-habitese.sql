-- Summary list of the habite-se documents (tribdocumento, tipos 15 and 52 of TipoDocumentoEnum) not
-- cancelled, with the document, cadastro, projeto, owner and SisObra send status.
-- DOC is the document, PJ its projeto, SO the SisObra record of the document (key: exercício, tipo padded
-- to 4 digits and número padded to 6, as SisObraServiceUtils.montarChaveSisObra builds it), CG/TIT the
-- cadastro of the obra and its titular, DONO the owner of the obra (projeto pessoa, else document pessoa);
-- RPROJ/REXEC are the first responsáveis of the projeto for the projeto (tipo P or A) and the execução
-- (T or A), with their professional card and SisObra profession. The caller replaces the selection
-- placeholder with an optional "AND DOC.DOCUMENTO [NOT] IN (ids)" plus the screen filter (over DOC, PJ
-- and SO) and the period placeholder with the emission date range (:dataInicial, :dataFinal); it wraps the
-- text in a COUNT and appends the pagination, or wraps it as ENVIO filtering the SisObra ids.
SELECT DOC.EXERCICIO                                 AS exercicioDocumento,
       DOC.TIPODOCUMENTO                             AS tipoDocumento,
       DOC.DOCUMENTO                                 AS documento,
       DOC.DATAEMISSAO                               AS dataEmissao,
       COALESCE(PJ.TIPOCADASTRO, DOC.TIPOCADASTRO)   AS tipoCadastro,
       COALESCE(PJ.CADASTROGERAL, DOC.CADASTROGERAL) AS cadastroGeral,
       PJ.EXERCICIO                                  AS exercicioProjeto,
       PJ.PROJETO                                    AS projeto,
       PJ.NOMEOBRA                                   AS obraNome,
       COALESCE(PJ.PESSOA, DOC.PESSOA)               AS pessoa,
       TIT.NOME                                      AS proprietarioImovel,
       SO.ID                                         AS idSisObraHabitese,
       COALESCE(SO.SITUACAOENVIODOC, 'PENDENTE')     AS situacaoEnvio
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
 WHERE DOC.TIPODOCUMENTO IN (15, 52)
   AND COALESCE(DOC.CANCELADO, 'N') <> 'S'
   [FILTRO_SELECIONADOS]
   [FILTRO_PERIODO]
 ORDER BY DOC.DATAEMISSAO, DOC.EXERCICIO, DOC.TIPODOCUMENTO, DOC.DOCUMENTO
