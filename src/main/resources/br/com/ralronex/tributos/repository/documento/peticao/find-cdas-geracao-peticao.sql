-- Certidões de dívida ativa (tribdocumento cert, tipo 26) of entidade :entidade, not cancelled, not yet
-- linked to a petição that is not cancelled nor to a petição lote that is not excluded, with at least one
-- item whose parcela is still open (situação of a type 'A' of TipoSituacaoParcela: 1, 22, 23, 24), with the
-- contribuinte, ordered by contribuinte. The FILTROS placeholder below receives the conditions
-- (" AND (...)" over cert).
SELECT cert.idkey   AS idDocumento,
       cert.pessoa  AS pessoa
  FROM tribdocumento cert
 WHERE cert.entidade = :entidade
   AND cert.tipodocumento = 26
   AND COALESCE(cert.cancelado, 'N') <> 'S'
   AND NOT EXISTS (SELECT 1
                     FROM tribdocumentopeticaocda pc
                     JOIN tribdocumento pet
                       ON pet.idkey = pc.idpeticao
                    WHERE pc.idcertidaodividaativa = cert.idkey
                      AND COALESCE(pet.cancelado, 'N') <> 'S')
   AND NOT EXISTS (SELECT 1
                     FROM triblotepeticaoitemdetalhe lpd
                     JOIN triblotepeticaoitem lpi
                       ON lpi.id = lpd.idlotepeticaoitem
                     JOIN triblotepeticao lp
                       ON lp.id = lpi.idlotepeticao
                    WHERE lpd.iddocumento = cert.idkey
                      AND COALESCE(lp.excluido, FALSE) = FALSE)
   AND EXISTS (SELECT 1
                 FROM tribdocumentoitemdividaativa item
                 JOIN tribdebitoparcela par
                   ON par.entidade = item.entidade
                  AND par.exercicio = item.exerciciodebito
                  AND par.tipocadastro = item.tipocadastro
                  AND par.cadastrogeral = item.cadastrogeral
                  AND par.guiarecolhimento = item.guiarecolhimento
                  AND par.subdivida = item.subdivida
                  AND par.parcela = item.parcela
                 JOIN tribsituacaoparcela sp
                   ON sp.situacaoparcela = par.situacaodebito
                WHERE item.entidade = cert.entidade
                  AND item.exercicio = cert.exercicio
                  AND item.tipodocumento = cert.tipodocumento
                  AND item.documento = cert.documento
                  AND sp.tiposituacaoparcela IN (1, 22, 23, 24))
   $[FILTROS]
 ORDER BY cert.pessoa, cert.exercicio, cert.documento
