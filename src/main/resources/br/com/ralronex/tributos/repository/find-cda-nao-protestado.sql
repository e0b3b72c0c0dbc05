-- Itens do lote de CDA idLoteCda (triblotecdaitem) cujo lote não está gerando protesto nem já o gerou e cuja CDA
-- (tribDocumento) não está cancelada nem tem protesto vigente (tribProtesto sem cancelamento); os marcadores
-- idLoteCda, gerandoProtesto e protestoGerado são trocados no texto pelos números.
SELECT tli.id                          AS idLoteCdaItem,
       tli.sequencia                   AS sequencia,
       tli.idlotecda                   AS idLoteCda,
       tli.tribcadastrogeral_idkey     AS idCadastroGeral,
       doc.idkey                       AS idDocumento,
       doc.exercicio                   AS documentoExercicio,
       doc.tipodocumento               AS tipoDocumento,
       doc.documento                   AS documento,
       doc.exercicio                   AS exercicioDocumento,
       doc.entidade                    AS entidadeDocumento
  FROM triblotecda tl
  JOIN triblotecdaitem tli
    ON tli.idlotecda = tl.id
  JOIN tribdocumento doc
    ON doc.idkey = tli.iddocumento
 WHERE tl.id = :idLoteCda
   AND tl.situacao NOT IN (:gerandoProtesto, :protestoGerado)
   AND COALESCE(doc.cancelado, 'N') = 'N'
   AND NOT EXISTS (SELECT 1
                     FROM tribprotesto pr
                    WHERE pr.entidade = doc.entidade
                      AND pr.exerciciodocumento = doc.exercicio
                      AND pr.tipodocumento = doc.tipodocumento
                      AND pr.documento = doc.documento
                      AND pr.datacancelamento IS NULL)
 ORDER BY tli.sequencia
