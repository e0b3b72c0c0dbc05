-- Execuções (tarefaAssincronaExecucao) da tarefa assíncrona tarefa, da mais recente para a mais antiga.
SELECT e.id                  AS id,
       e.tarefaassincrona    AS tarefaAssincrona,
       e.situacao            AS situacao,
       e.datainicio          AS dataInicio,
       e.datafim             AS dataFim,
       e.mensagemerro        AS mensagemErro
  FROM tarefaassincronaexecucao e
 WHERE e.tarefaassincrona = :tarefa
 ORDER BY e.datainicio DESC, e.id DESC
