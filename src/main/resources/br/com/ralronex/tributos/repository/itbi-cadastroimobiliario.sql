-- Cadastros imobiliários (tribCadastroGeral CG tipo 1 com tribCadastroImobiliario) para a integração do ITBI:
-- identificador, inscrição, endereço do imóvel, áreas, matrícula, setor/quadra/lote, datas de inclusão/alteração e
-- exclusão lógica. O texto termina dentro do WHERE: o chamador acrescenta " AND (...datas...)" e ORDER BY CG.IDKEY.
SELECT CG.IDKEY                              AS "id",
       CG.TIPOCADASTRO                       AS "tipoCadastro",
       CG.CADASTROGERAL                      AS "cadastroGeral",
       CG.CADASTROGERALANTERIOR              AS "cadastroGeralAnterior",
       TCI.INSCRICAOCADASTRAL                AS "inscricaoCadastral",
       TCI.INSCRICAOCADASTRALANTERIOR        AS "inscricaoCadastralAnterior",
       TCI.DISTRITO_INSCRICAOCADASTRAL       AS "distrito",
       TS.SETOR                              AS "setor",
       TCI.QUADRA_INSCRICAOCADASTRAL         AS "quadra",
       TCI.LOTE_INSCRICAOCADASTRAL           AS "lote",
       TCI.UNIDADE_INSCRICAOCADASTRAL        AS "unidade",
       TCI.QUADRA_DESCR                      AS "quadraDescricao",
       TCI.LOTE_DESCR                        AS "loteDescricao",
       TCI.MATRICULA                         AS "matricula",
       TCI.CARTORIO                          AS "cartorio",
       TCI.AREALOTE                          AS "areaLote",
       TCI.AREATOTALCONSTRUIDA               AS "areaTotalConstruida",
       TCI.AREAUNIDADECONSTRUIDA             AS "areaUnidadeConstruida",
       TCI.TIPOIMOVEL                        AS "tipoImovel",
       L.IDKEY                               AS "idLogradouro",
       L.LOGRADOURO                          AS "codigoLogradouro",
       TL.DESCRICAO                          AS "tipoLogradouro",
       L.DESCRICAO                           AS "logradouro",
       CG.NUMERO                             AS "numero",
       CG.COMPLEMENTO                        AS "complemento",
       B.IDKEY                               AS "idBairro",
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
 INNER JOIN TRIBCADASTROIMOBILIARIO TCI
    ON TCI.TRIBCADASTROGERAL_IDKEY = CG.IDKEY
  LEFT JOIN TRIBSETOR TS
    ON TS.IDKEY = TCI.TRIBSETOR_IDKEY
  LEFT JOIN LOGRADOURO L
    ON L.IDKEY = CG.LOGRADOURO_IDKEY
  LEFT JOIN TIPOLOGRADOURO TL
    ON TL.TIPOLOGRADOURO = L.TIPOLOGRADOURO
  LEFT JOIN BAIRRO B
    ON B.IDKEY = CG.BAIRRO_IDKEY
  LEFT JOIN CIDADE CID
    ON CID.CIDADE = CG.CIDADE
 WHERE CG.TIPOCADASTRO = 1
