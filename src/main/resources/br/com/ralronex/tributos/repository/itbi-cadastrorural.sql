-- Cadastros rurais (tribCadastroGeral CG tipo 3 com tribCadastroRural) para a integração do ITBI: identificador,
-- propriedade, INCRA, matrícula, áreas, localização, datas de inclusão/alteração e exclusão lógica. O texto termina
-- dentro do WHERE: o chamador acrescenta " AND (...datas...)" e ORDER BY CG.IDKEY.
SELECT CG.IDKEY                              AS "id",
       CG.TIPOCADASTRO                       AS "tipoCadastro",
       CG.CADASTROGERAL                      AS "cadastroGeral",
       CG.CADASTROGERALANTERIOR              AS "cadastroGeralAnterior",
       TCR.NOMEPROPRIEDADE                   AS "nomePropriedade",
       TCR.CODIGOINCRA                       AS "codigoIncra",
       TCR.NUMEROIMOVELRECEITA               AS "numeroImovelReceita",
       TCR.MATRICULA                         AS "matricula",
       TCR.DISTRITO                          AS "distrito",
       TS.SETOR                              AS "setor",
       TCR.LOTE                              AS "lote",
       TCR.AREATOTAL                         AS "areaTotal",
       TCR.AREATOTALCONSTRUIDA               AS "areaTotalConstruida",
       TCR.QUANTIDADEHECTARES                AS "quantidadeHectares",
       TCR.QUANTIDADEALQUEIRES               AS "quantidadeAlqueires",
       TCR.VALORTERRENO                      AS "valorTerreno",
       TCR.ENDERECO                          AS "endereco",
       L.IDKEY                               AS "idLogradouro",
       TL.DESCRICAO                          AS "tipoLogradouro",
       L.DESCRICAO                           AS "logradouro",
       CG.NUMERO                             AS "numero",
       CG.COMPLEMENTO                        AS "complemento",
       B.DESCRICAO                           AS "bairro",
       CG.CEP                                AS "cep",
       CID.CIDADE                            AS "cidade",
       CID.UNIDADEFEDERACAO                  AS "uf",
       CG.DATAINCLUSAO                       AS "dataInclusao",
       CG.DATAALTERACAO                      AS "dataAlteracao",
       CG.EXCLUSAOLOGICA                     AS "exclusaoLogica",
       CG.DATAEXCLUSAOLOGICA                 AS "dataExclusaoLogica",
       CG.DATARESTAURACAOLOGICA              AS "dataRestauracaoLogica"
  FROM TRIBCADASTROGERAL CG
 INNER JOIN TRIBCADASTRORURAL TCR
    ON TCR.TRIBCADASTROGERAL_IDKEY = CG.IDKEY
  LEFT JOIN TRIBSETOR TS
    ON TS.IDKEY = TCR.TRIBSETOR_IDKEY
  LEFT JOIN LOGRADOURO L
    ON L.IDKEY = CG.LOGRADOURO_IDKEY
  LEFT JOIN TIPOLOGRADOURO TL
    ON TL.TIPOLOGRADOURO = L.TIPOLOGRADOURO
  LEFT JOIN BAIRRO B
    ON B.IDKEY = CG.BAIRRO_IDKEY
  LEFT JOIN CIDADE CID
    ON CID.CIDADE = CG.CIDADE
 WHERE CG.TIPOCADASTRO = 3
