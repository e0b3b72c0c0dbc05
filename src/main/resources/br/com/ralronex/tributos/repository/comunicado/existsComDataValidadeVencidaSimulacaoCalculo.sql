-- Whether the cálculo :idCalculo has a calculated cadastro (with resultados) that has no comunicado still
-- valid on :dataReferencia (tribcomunicado.datavalidade >= :dataReferencia).
SELECT EXISTS (SELECT 1
                 FROM calculocadastro calcad
                 JOIN tribcadastrogeral tcg
                   ON tcg.idkey = calcad.cadastro
                WHERE calcad.calculo = :idCalculo
                  AND EXISTS (SELECT 1
                                FROM calculoresultado res
                               WHERE res.calculocadastro = calcad.id)
          AND NOT EXISTS (SELECT 1
                            FROM tribcomunicadocadastro tcc
                            JOIN tribcomunicado tc
                              ON tc.entidade = tcc.entidade
                             AND tc.exercicio = tcc.exercicio
                             AND tc.idcomunicado = tcc.idcomunicado
                           WHERE tcc.tipocadastro = tcg.tipocadastro
                             AND tcc.cadastrogeral = tcg.cadastrogeral
                             AND tc.datavalidade >= :dataReferencia)) AS existe
