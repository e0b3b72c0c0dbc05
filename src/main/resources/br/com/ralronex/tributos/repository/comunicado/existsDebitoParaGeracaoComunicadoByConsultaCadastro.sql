-- Whether the consulta de débitos :idConsultaDebito has a cadastro with no comunicado still valid on
-- :dataReferencia (tribcomunicado.datavalidade >= :dataReferencia), i.e. something left to communicate.
SELECT EXISTS (SELECT 1
                 FROM consultadebitoitem item
                 JOIN tribcadastrogeral tcg
                   ON tcg.tipocadastro = item.tipocadastro
                  AND tcg.cadastrogeral = item.cadastrogeral
                WHERE item.idconsultadebito = :idConsultaDebito
          AND NOT EXISTS (SELECT 1
                            FROM tribcomunicadocadastro tcc
                            JOIN tribcomunicado tc
                              ON tc.entidade = tcc.entidade
                             AND tc.exercicio = tcc.exercicio
                             AND tc.idcomunicado = tcc.idcomunicado
                           WHERE tcc.tipocadastro = tcg.tipocadastro
                             AND tcc.cadastrogeral = tcg.cadastrogeral
                             AND tc.datavalidade >= :dataReferencia)) AS existe
