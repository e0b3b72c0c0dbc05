-- Whether the lote de CDA :idLoteSimulacao, with its certidões generated (situação 4), has an item (with
-- details) whose cadastro has no comunicado still valid on :dataReferencia.
SELECT EXISTS (SELECT 1
                 FROM triblotecda lote
                 JOIN triblotecdaitem tli
                   ON tli.idlotecda = lote.id
                 JOIN tribcadastrogeral tcg
                   ON tcg.idkey = tli.tribcadastrogeral_idkey
                WHERE lote.id = :idLoteSimulacao
                  AND lote.situacao = 4
                  AND EXISTS (SELECT 1
                                FROM triblotecdaitemdetalhe tlid
                               WHERE tlid.idlotecdaitem = tli.id)
          AND NOT EXISTS (SELECT 1
                            FROM tribcomunicadocadastro tcc
                            JOIN tribcomunicado tc
                              ON tc.entidade = tcc.entidade
                             AND tc.exercicio = tcc.exercicio
                             AND tc.idcomunicado = tcc.idcomunicado
                           WHERE tcc.tipocadastro = tcg.tipocadastro
                             AND tcc.cadastrogeral = tcg.cadastrogeral
                             AND tc.datavalidade >= :dataReferencia)) AS existe
