-- Whether the livro de dívida ativa (:entidade, :exercicio, :livro) has a cadastro with no comunicado still
-- valid on :dataReferencia (tribcomunicado.datavalidade >= :dataReferencia).
SELECT EXISTS (SELECT 1
                 FROM triblivroregistro tlr
                 JOIN tribcadastrogeral tcg
                   ON tcg.tipocadastro = tlr.tipocadastro
                  AND tcg.cadastrogeral = tlr.cadastrogeral
                WHERE tlr.entidade = :entidade
                  AND tlr.exercicio = :exercicio
                  AND tlr.livro = :livro
          AND NOT EXISTS (SELECT 1
                            FROM tribcomunicadocadastro tcc
                            JOIN tribcomunicado tc
                              ON tc.entidade = tcc.entidade
                             AND tc.exercicio = tcc.exercicio
                             AND tc.idcomunicado = tcc.idcomunicado
                           WHERE tcc.tipocadastro = tcg.tipocadastro
                             AND tcc.cadastrogeral = tcg.cadastrogeral
                             AND tc.datavalidade >= :dataReferencia)) AS existe
