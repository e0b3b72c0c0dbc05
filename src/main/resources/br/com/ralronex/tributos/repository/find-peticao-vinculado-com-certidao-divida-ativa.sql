-- Petições vinculadas (tribDocumentoPeticaoCda) à CDA entidade/exercicioCertidao/tipoDocumentoCertidao/
-- documentoCertidao, com os dados da certidão, contribuinte e a soma dos valores dos seus itens.
SELECT pet.entidade                         AS entidade,
       pet.exercicio                        AS exercicio,
       pet.tipodocumento                    AS tipoDocumento,
       pet.documento                        AS documento,
       cda.exercicio                        AS exercicioCertidao,
       cda.tipodocumento                    AS tipoDocumentoCertidao,
       dt.descricao                         AS descricaoTipoDocumentoCertidao,
       cda.documento                        AS documentoCertidao,
       cda.dataemissao                      AS dataEmissaoCertidao,
       cda.tipocadastro                     AS tipoCadastro,
       cda.cadastrogeral                    AS cadastroGeral,
       p.pessoa                             AS pessoa,
       p.nome                               AS nomeContribuinte,
       p.cnpj_cpf                           AS cpfCnpj,
       COALESCE(it.valor, 0)                AS valor,
       COALESCE(it.valorjuros, 0)           AS valorJuros,
       COALESCE(it.valormulta, 0)           AS valorMulta,
       COALESCE(it.valorcorrecao, 0)        AS valorCorrecao,
       COALESCE(it.valor, 0) + COALESCE(it.valorjuros, 0) + COALESCE(it.valormulta, 0)
           + COALESCE(it.valorcorrecao, 0)  AS valorTotal,
       cda.idkey                            AS idDocumentoCertidao,
       sd.descricao                         AS situacaoDescricaoCertidao,
       CASE WHEN cda.cancelado = 'S' THEN 1 ELSE 0 END AS canceladoCertidao
  FROM tribdocumentopeticaocda pc
  JOIN tribdocumento pet
    ON pet.idkey = pc.idpeticao
  JOIN tribdocumento cda
    ON cda.idkey = pc.idcertidaodividaativa
  LEFT JOIN tribdocumentotipo dt
    ON dt.tipodocumento = cda.tipodocumento
  LEFT JOIN tribsituacaodocumento sd
    ON sd.idsituacaodocumento = cda.situacao
  LEFT JOIN pessoa p
    ON p.pessoa = cda.pessoa
  LEFT JOIN (SELECT dida.entidade, dida.exercicio, dida.tipodocumento, dida.documento,
                    SUM(dida.valor) AS valor, SUM(dida.valorjuros) AS valorjuros,
                    SUM(dida.valormulta) AS valormulta, SUM(dida.valorcorrecao) AS valorcorrecao
               FROM tribdocumentoitemdividaativa dida
              GROUP BY dida.entidade, dida.exercicio, dida.tipodocumento, dida.documento) it
    ON it.entidade = cda.entidade
   AND it.exercicio = cda.exercicio
   AND it.tipodocumento = cda.tipodocumento
   AND it.documento = cda.documento
 WHERE cda.entidade = :entidade
   AND cda.exercicio = :exercicioCertidao
   AND cda.tipodocumento = :tipoDocumentoCertidao
   AND cda.documento = :documentoCertidao
 ORDER BY pet.exercicio, pet.documento
