-- Execuções do job de geração de remessa de protesto (trib_job_instance.job_name = 'gerarProtestoRemessa', tabelas do
-- Spring Batch com prefixo TRIB_) com situação, datas de início e fim (fim = última atualização enquanto roda) e a
-- remessa (tribProtestoRemessa) do parâmetro idProtestoRemessa. O marcador FILTROS recebe " and ..." sobre as colunas
-- de saída e sobre bje.job_execution_id, bje.start_time e bji.job_instance_id.
SELECT dados.*
  FROM (SELECT e.job_execution_id                          AS executionId,
               i.job_instance_id                           AS instanceId,
               i.job_name                                  AS nomeJob,
               e.status                                    AS status,
               CAST(COALESCE(e.start_time, e.create_time) AS DATE) AS dataInicio,
               CAST(COALESCE(e.end_time, e.last_updated, e.start_time, e.create_time) AS DATE) AS dataFim,
               pr.remessa                                  AS remessa,
               pr.exercicio                                AS exercicioRemessa
          FROM trib_job_execution e
          JOIN trib_job_instance i
            ON i.job_instance_id = e.job_instance_id
          LEFT JOIN trib_job_execution_params p
            ON p.job_execution_id = e.job_execution_id
           AND p.key_name = 'idProtestoRemessa'
          LEFT JOIN tribprotestoremessa pr
            ON pr.idprotestoremessa = p.long_val
         WHERE i.job_name = 'gerarProtestoRemessa') dados
  JOIN (SELECT job_execution_id, start_time
          FROM trib_job_execution) bje
    ON bje.job_execution_id = dados.executionId
  JOIN (SELECT job_instance_id
          FROM trib_job_instance) bji
    ON bji.job_instance_id = dados.instanceId
 WHERE 1 = 1
 $[FILTROS]
