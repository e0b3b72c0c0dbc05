-- Summary list of the cancelled alvarás de construção and habite-se documents (tipos 14, 49, 50, 51, 15 and
-- 52 of TipoDocumentoEnum) registered in SisObra, with the cancellation and the send status of the change.
-- DOC is the cancelled document, PJ its projeto, ALV/HAB the SisObra alvará/habite-se sent for it and SO the
-- SisObra situation change already recorded for it (key: exercício, tipo padded to 4 digits and número
-- padded to 6), whose sent flags are exposed as S/N for the screen filter. The period is the cancellation
-- date between :dataInicial and :dataFinal (either may be null). The caller replaces the selection
-- placeholder with an optional "AND DOC.DOCUMENTO [NOT] IN (ids)" plus the screen filter (over DOC, PJ
-- and SO), wraps the text in a COUNT and appends the pagination.
SELECT DOC.ENTIDADE                                          AS entidade,
       DOC.EXERCICIO                                         AS exercicio,
       DOC.TIPODOCUMENTO                                     AS tipoDocumento,
       DT.DESCRICAO                                          AS tipoDocumentoDesc,
       DOC.DOCUMENTO                                         AS documento,
       DOC.DATACANCELAMENTO                                  AS dataCancelamento,
       DOC.USUARIOCANCELAMENTO                               AS usuarioCancelamento,
       COALESCE(SO.ENVIADO, 'N') = 'S'                       AS enviado,
       COALESCE(SO.ENVIADOCOMSUCESSO, 'N') = 'S'             AS enviadoComSucesso,
       COALESCE(SO.ID, 0)                                    AS idAlteraSituacao,
       COALESCE(PJ.TIPOCADASTRO, DOC.TIPOCADASTRO)           AS tipoCadastro,
       COALESCE(PJ.CADASTROGERAL, DOC.CADASTROGERAL)         AS cadastroGeral
  FROM TRIBDOCUMENTO DOC
  LEFT JOIN TRIBPROJETO PJ
    ON PJ.ENTIDADE = DOC.ENTIDADE
   AND PJ.EXERCICIO = DOC.EXERCICIOPROJETO
   AND PJ.PROJETO = DOC.PROJETO
  LEFT JOIN TRIBDOCUMENTOTIPO DT
    ON DT.TIPODOCUMENTO = DOC.TIPODOCUMENTO
  LEFT JOIN SISOBRAALVARA ALV
    ON ALV.IDSISOBRAALVARA = CAST(DOC.EXERCICIO AS VARCHAR(4)) || LPAD(CAST(DOC.TIPODOCUMENTO AS VARCHAR(4)), 4, '0') || LPAD(CAST(DOC.DOCUMENTO AS VARCHAR(6)), 6, '0')
  LEFT JOIN SISOBRAHABITESE HAB
    ON HAB.IDSISOBRAHABITESE = CAST(DOC.EXERCICIO AS VARCHAR(4)) || LPAD(CAST(DOC.TIPODOCUMENTO AS VARCHAR(4)), 4, '0') || LPAD(CAST(DOC.DOCUMENTO AS VARCHAR(6)), 6, '0')
  LEFT JOIN (SELECT s.id                                                   AS id,
                    s.numerodocumentosisobra                               AS numerodocumentosisobra,
                    s.tipodocumentooriginal                                AS tipodocumentooriginal,
                    CASE WHEN s.enviado = TRUE THEN 'S' ELSE 'N' END       AS enviado,
                    CASE WHEN s.enviadocomsucesso = TRUE THEN 'S' ELSE 'N' END AS enviadocomsucesso
               FROM sisobraalteracaosituacao s) SO
    ON SO.numerodocumentosisobra = CAST(DOC.EXERCICIO AS VARCHAR(4)) || LPAD(CAST(DOC.TIPODOCUMENTO AS VARCHAR(4)), 4, '0') || LPAD(CAST(DOC.DOCUMENTO AS VARCHAR(6)), 6, '0')
   AND SO.tipodocumentooriginal = DOC.TIPODOCUMENTO
 WHERE DOC.TIPODOCUMENTO IN (14, 49, 50, 51, 15, 52)
   AND COALESCE(DOC.CANCELADO, 'N') = 'S'
   AND (ALV.NUMEROPROTOCOLO IS NOT NULL OR HAB.NUMEROPROTOCOLO IS NOT NULL)
   AND (CAST(:dataInicial AS DATE) IS NULL OR DOC.DATACANCELAMENTO >= CAST(:dataInicial AS DATE))
   AND (CAST(:dataFinal AS DATE) IS NULL OR DOC.DATACANCELAMENTO <= CAST(:dataFinal AS DATE))
   [FILTRO_SELECIONADOS]
 ORDER BY DOC.DATACANCELAMENTO, DOC.EXERCICIO, DOC.TIPODOCUMENTO, DOC.DOCUMENTO
