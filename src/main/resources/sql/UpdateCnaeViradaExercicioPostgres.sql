-- Virada de exercício: os vínculos CNAE x serviço (cnaeservico) passam a apontar para a cópia do
-- serviço (tribservico, mesma entidade e mesmo código de serviço) do exercício mais recente, que a
-- cópia das tabelas da virada acabou de criar. Vínculos cujo serviço já é o do último exercício não
-- mudam.
UPDATE cnaeservico
   SET idservico = (SELECT MAX(novo.idservico)
                      FROM tribservico atual
                      JOIN tribservico novo
                        ON novo.entidade = atual.entidade
                       AND novo.servico = atual.servico
                     WHERE atual.idservico = cnaeservico.idservico
                       AND novo.exercicio = (SELECT MAX(ult.exercicio)
                                               FROM tribservico ult
                                              WHERE ult.entidade = atual.entidade
                                                AND ult.servico = atual.servico)
                       AND novo.exercicio > atual.exercicio)
 WHERE EXISTS (SELECT 1
                 FROM tribservico atual
                 JOIN tribservico novo
                   ON novo.entidade = atual.entidade
                  AND novo.servico = atual.servico
                WHERE atual.idservico = cnaeservico.idservico
                  AND novo.exercicio > atual.exercicio)
