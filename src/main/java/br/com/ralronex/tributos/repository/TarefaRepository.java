package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TarefaRepository {

    /**
     * UNION ALL keeps both counts even when they are equal; UNION would collapse 1 and 1 into one
     * row. The sum counts started-but-unfinished job executions plus async executions in the
     * situation.
     */
    private static final String HAS_RUNNING_EXECUTION = "SELECT CASE WHEN SUM(total) > 0 THEN 1 ELSE 0 END AS hasexecution "
            + "FROM (SELECT COUNT(1) total FROM trib_job_execution WHERE start_time IS NOT NULL AND end_time IS NULL "
            + "UNION ALL "
            + "SELECT COUNT(1) total FROM tarefaassincronaexecucao WHERE situacao = :situacaotarefaassincrona) TABLETOTAL";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public TarefaRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Validar se tem tarefa em execução seja nas tarefas assíncronas ou nas Jobs do Spring
     *
     * @return TRUE se possui tarefa em execução. FALSE se não possui tarefa em execução.
     */
    public Boolean hasRunningExecution() {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // This binds getValue(), while searchTarefas binds name() for situacao.
        parameters.addValue("situacaotarefaassincrona", SituacaoTarefaAssincrona.PROCESSANDO.getValue());

        return jdbcTemplate.queryForObject(HAS_RUNNING_EXECUTION, parameters, (rs, rowNum) -> rs.getBoolean("hasexecution"));
    }
}
