-- Tarefas assíncronas (tarefaAssincrona tarefa) com a sua execução mais recente (execucao, maior id), ou sem execução.
-- O chamador acrescenta " AND ..." sobre tarefa.id, tarefa.tipo e execucao.situacao, e depois ORDER BY e paginação.
SELECT tarefa.id             AS id,
       tarefa.tipo           AS tipo,
       execucao.id           AS execucaoId,
       execucao.situacao     AS situacao,
       execucao.datainicio   AS dataInicio,
       execucao.datafim      AS dataFim
  FROM tarefaassincrona tarefa
  LEFT JOIN tarefaassincronaexecucao execucao
    ON execucao.tarefaassincrona = tarefa.id
   AND execucao.id = (SELECT MAX(e2.id)
                        FROM tarefaassincronaexecucao e2
                       WHERE e2.tarefaassincrona = tarefa.id)
 WHERE 1 = 1
