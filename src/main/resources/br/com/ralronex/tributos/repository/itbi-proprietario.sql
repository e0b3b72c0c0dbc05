-- Proprietários (tribProprietario) dos cadastros do tipo tipoCadastro para a integração do ITBI: cadastro
-- (idCadastro), pessoa, documento, vínculo, principal/co-responsável, percentual e o endereço principal da pessoa
-- (logradouro, cep, bairro, cidade, numero, uf, complemento, ibge). O texto termina dentro do WHERE: o chamador
-- acrescenta " AND ..." sobre CG e ORDER BY CG.IDKEY.
SELECT CG.IDKEY                              AS "idCadastro",
       PROP.IDKEY                            AS "id",
       P.PESSOA                              AS "pessoa",
       P.NOME                                AS "nome",
       P.CNPJ_CPF                            AS "cnpjCpf",
       P.TIPOPESSOA                          AS "tipoPessoa",
       P.RG                                  AS "rg",
       PROP.VINCULO                          AS "vinculo",
       PROP.PRINCIPAL                        AS "principal",
       PROP.CORESPONSAVELPRINCIPAL           AS "coResponsavelPrincipal",
       PROP.PERCENTUAL                       AS "percentual",
       PROP.DATAAQUISICAO                    AS "dataAquisicao",
       TRIM(COALESCE(TL.DESCRICAO || ' ', '') || COALESCE(L.DESCRICAO, '')) AS "logradouro",
       EP.CEP                                AS "cep",
       B.DESCRICAO                           AS "bairro",
       CID.DESCRICAO                         AS "cidade",
       EP.NUMERO                             AS "numero",
       CID.UNIDADEFEDERACAO                  AS "uf",
       EP.COMPLEMENTO                        AS "complemento",
       CID.CODIGOIBGE                        AS "ibge"
  FROM TRIBCADASTROGERAL CG
 INNER JOIN TRIBPROPRIETARIO PROP
    ON PROP.TRIBCADASTROGERAL_IDKEY = CG.IDKEY
 INNER JOIN PESSOA P
    ON P.PESSOA = PROP.PESSOA
  LEFT JOIN ENDERECOPESSOA EP
    ON EP.PESSOA = P.PESSOA
   AND EP.SEQUENCIA = P.SEQUENCIAENDERECO
  LEFT JOIN LOGRADOURO L
    ON L.IDKEY = EP.LOGRADOURO_IDKEY
  LEFT JOIN TIPOLOGRADOURO TL
    ON TL.TIPOLOGRADOURO = L.TIPOLOGRADOURO
  LEFT JOIN BAIRRO B
    ON B.IDKEY = EP.BAIRRO_IDKEY
  LEFT JOIN CIDADE CID
    ON CID.CIDADE = EP.CIDADE
 WHERE CG.TIPOCADASTRO = :tipoCadastro
