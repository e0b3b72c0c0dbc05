/*
 * Runs plain SQL through a NamedParameterJdbcTemplate against the TRIB_ Spring Batch tables and
 * maps the rows to DTOs or to JobParameters. The two paged listings build a base query and let
 * comFiltro append an RSQL-derived condition with its bound values. They then hand it to paginar,
 * which counts, orders and pages it. Parameter rows all pass through parametro, and the
 * running-jobs search reuses getJobParameters for each execution. invalidate is the only writer:
 * it updates the steps and then the execution, inside one transaction.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;
import br.com.ralronex.tributos.dto.SimamGeracaoHistoricoDTO;
import br.com.ralronex.tributos.dto.StepExecutionDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and maintains the Spring Batch metadata tables (prefix TRIB_, see BatchConfiguration):
 * the task list with RSQL filters, executions of a task, their steps and parameters, and the
 * executions of the SIM-AM monthly load.
 */
@Repository
public class BatchRepository {

    /**
     * An SQL literal list of the BatchStatus names treated as still running. It is concatenated
     * into the in() clauses of invalidate and getJobParametersDeTodosOsJobsEmProgressoByData, so
     * it must stay a quoted, comma-separated list.
     */
    private static final String STATUS_EM_ANDAMENTO = "'STARTING','STARTED','STOPPING'";

    /** Job instances with their latest execution; the aliases are BatchInstanceDTO's properties. */
    private static final String SQL_TAREFAS = "select * from ("
            + " select ji.JOB_INSTANCE_ID as instanceId, je.JOB_EXECUTION_ID as executionId,"
            + " ji.JOB_NAME as nomeJob, je.STATUS as status, je.EXIT_CODE as exitCode,"
            + " je.EXIT_MESSAGE as exitMessage, je.CREATE_TIME as dataCriacao, je.START_TIME as dataInicio,"
            + " je.END_TIME as dataFim,"
            + " (select count(*) from TRIB_JOB_EXECUTION jc where jc.JOB_INSTANCE_ID = ji.JOB_INSTANCE_ID) as quantidadeExecucoes"
            + " from TRIB_JOB_INSTANCE ji"
            + " inner join TRIB_JOB_EXECUTION je on je.JOB_INSTANCE_ID = ji.JOB_INSTANCE_ID"
            + " where je.JOB_EXECUTION_ID = (select max(jm.JOB_EXECUTION_ID) from TRIB_JOB_EXECUTION jm"
            + " where jm.JOB_INSTANCE_ID = ji.JOB_INSTANCE_ID)"
            + ") tarefas";

    /**
     * The columns are read by their raw names in findHistoricoExecutionByInstanceId. Renaming or
     * aliasing one here must be matched in that mapper.
     */
    private static final String SQL_HISTORICO = "select je.JOB_EXECUTION_ID, je.JOB_INSTANCE_ID, ji.JOB_NAME, je.STATUS,"
            + " je.EXIT_CODE, je.EXIT_MESSAGE, je.CREATE_TIME, je.START_TIME, je.END_TIME"
            + " from TRIB_JOB_EXECUTION je"
            + " inner join TRIB_JOB_INSTANCE ji on ji.JOB_INSTANCE_ID = je.JOB_INSTANCE_ID"
            + " where je.JOB_INSTANCE_ID = :instanceId"
            + " order by je.JOB_EXECUTION_ID desc";

    /**
     * Every value column is selected whatever the type. parametro then reads only the one that
     * matches TYPE_CD.
     */
    private static final String SQL_PARAMETROS = "select KEY_NAME, TYPE_CD, STRING_VAL, DATE_VAL, LONG_VAL, DOUBLE_VAL,"
            + " IDENTIFYING from TRIB_JOB_EXECUTION_PARAMS where JOB_EXECUTION_ID = :executionId";

    /**
     * Step ids grow as steps are created, so ordering by STEP_EXECUTION_ID returns the steps in
     * the order they ran.
     */
    private static final String SQL_STEPS = "select STEP_EXECUTION_ID, STEP_NAME, STATUS, START_TIME, END_TIME, READ_COUNT,"
            + " WRITE_COUNT, COMMIT_COUNT, ROLLBACK_COUNT, EXIT_CODE, EXIT_MESSAGE"
            + " from TRIB_STEP_EXECUTION where JOB_EXECUTION_ID = :executionId order by STEP_EXECUTION_ID";

    /** Executions of the SIM-AM monthly load; the aliases are SimamGeracaoHistoricoDTO's properties. */
    private static final String SQL_SIMAM = "select * from ("
            + " select ji.JOB_INSTANCE_ID as instanceId, je.JOB_EXECUTION_ID as executionId, ji.JOB_NAME as nomeJob,"
            + " je.STATUS as status, je.START_TIME as dataInicio, je.END_TIME as dataFim,"
            + " pe.LONG_VAL as entidade, px.LONG_VAL as exercicio, pf.DATE_VAL as dataFinal,"
            + " (select count(*) from TRIB_STEP_EXECUTION se where se.JOB_EXECUTION_ID = je.JOB_EXECUTION_ID"
            + " and se.STATUS = 'COMPLETED') as stepsCompletadas"
            + " from TRIB_JOB_EXECUTION je"
            + " inner join TRIB_JOB_INSTANCE ji on ji.JOB_INSTANCE_ID = je.JOB_INSTANCE_ID"
            + " left join TRIB_JOB_EXECUTION_PARAMS pe on pe.JOB_EXECUTION_ID = je.JOB_EXECUTION_ID and pe.KEY_NAME = 'entidade'"
            + " left join TRIB_JOB_EXECUTION_PARAMS px on px.JOB_EXECUTION_ID = je.JOB_EXECUTION_ID and px.KEY_NAME = 'exercicio'"
            + " left join TRIB_JOB_EXECUTION_PARAMS pf on pf.JOB_EXECUTION_ID = je.JOB_EXECUTION_ID and pf.KEY_NAME = 'dataFinal'"
            + " where ji.JOB_NAME = :nomeJob"
            + ") geracoes where entidade = :entidade";

    /**
     * paginar also reaches the underlying JdbcTemplate through this template, to pass its
     * DataSource to SqlUtils.withPagination.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public BatchRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * The task list, one row per job instance with its latest execution, filtered by an RSQL
     * search over BatchInstanceDTO's properties (e.g. "nomeJob==baixaAutomatica;status==FAILED").
     * Newest first unless the page asks for another order.
     */
    public Page<BatchInstanceDTO> getTarefas(String search, Pageable pageable) {
        // One parameter source is shared. comFiltro adds the RSQL values to it, and paginar binds
        // the same source for both the count query and the page query.
        MapSqlParameterSource parametros = new MapSqlParameterSource();
        // SQL_TAREFAS is wrapped in an outer select, so the appended condition and the ORDER BY
        // can name its aliases such as status or nomeJob. false makes comFiltro open that
        // condition with where.
        String sql = comFiltro(SQL_TAREFAS, false, search, BatchInstanceDTO.class, parametros);
        // "instanceId desc" is used only when the pageable carries no sort.
        return paginar(sql, parametros, pageable, "instanceId desc", (rs, rowNum) -> {
            BatchInstanceDTO dto = new BatchInstanceDTO();
            dto.setInstanceId(rs.getLong("instanceId"));
            dto.setExecutionId(rs.getLong("executionId"));
            dto.setNomeJob(rs.getString("nomeJob"));
            dto.setStatus(rs.getString("status"));
            dto.setExitCode(rs.getString("exitCode"));
            dto.setExitMessage(rs.getString("exitMessage"));
            dto.setDataCriacao(dataHora(rs, "dataCriacao"));
            dto.setDataInicio(dataHora(rs, "dataInicio"));
            // dataHora keeps a null timestamp as null. For example, an execution that is still
            // running has no END_TIME, so dataFim stays null.
            dto.setDataFim(dataHora(rs, "dataFim"));
            // This counts every execution of the instance, not only the latest one shown in the
            // row. An instance restarted twice shows 3.
            dto.setQuantidadeExecucoes(rs.getLong("quantidadeExecucoes"));
            return dto;
        });
    }

    /** Every execution of the job instance, newest first. */
    public List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(Long instanceId) {
        // An unknown instance matches no rows and gives an empty list.
        return jdbcTemplate.query(SQL_HISTORICO, new MapSqlParameterSource("instanceId", instanceId), (rs, rowNum) -> {
            HistoricoBatchDTO dto = new HistoricoBatchDTO();
            dto.setExecutionId(rs.getLong("JOB_EXECUTION_ID"));
            dto.setInstanceId(rs.getLong("JOB_INSTANCE_ID"));
            dto.setNomeJob(rs.getString("JOB_NAME"));
            dto.setStatus(rs.getString("STATUS"));
            dto.setExitCode(rs.getString("EXIT_CODE"));
            dto.setExitMessage(rs.getString("EXIT_MESSAGE"));
            dto.setDataCriacao(dataHora(rs, "CREATE_TIME"));
            dto.setDataInicio(dataHora(rs, "START_TIME"));
            dto.setDataFim(dataHora(rs, "END_TIME"));
            return dto;
        });
    }

    /** The parameters the execution was launched with; empty for an unknown execution. */
    public JobParameters getJobParameters(Long executionId) {
        Map<String, JobParameter> parametros = new LinkedHashMap<>();
        // The callback form of query fills the map instead of building a list. The LinkedHashMap
        // keeps the database row order, and if a key name repeats, the later row replaces the
        // earlier one.
        jdbcTemplate.query(SQL_PARAMETROS, new MapSqlParameterSource("executionId", executionId),
                rs -> {
                    parametros.put(rs.getString("KEY_NAME"), parametro(rs));
                });
        return new JobParameters(parametros);
    }

    /** The job instance of the execution; null for an unknown execution. */
    public Long getJobInstanceId(Long executionId) {
        // queryForList is used instead of queryForObject so that an unknown execution yields an
        // empty list, and so null, rather than an exception.
        List<Long> ids = jdbcTemplate.queryForList(
                "select JOB_INSTANCE_ID from TRIB_JOB_EXECUTION where JOB_EXECUTION_ID = :executionId",
                new MapSqlParameterSource("executionId", executionId), Long.class);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Marks an execution left running (e.g. by a stopped server) as FAILED, with its unfinished
     * steps, so that it can be restarted. True when the execution was still running and was
     * changed; false when it had already ended.
     */
    @Transactional
    public Boolean invalidate(JobExecution jobExecution) {
        // One timestamp is shared by both updates, so the steps and the execution get the same
        // END_TIME and LAST_UPDATED.
        Timestamp agora = Timestamp.valueOf(LocalDateTime.now());
        MapSqlParameterSource parametros = new MapSqlParameterSource()
                .addValue("executionId", jobExecution.getId())
                .addValue("status", BatchStatus.FAILED.name())
                .addValue("exitCode", ExitStatus.FAILED.getExitCode())
                .addValue("exitMessage", "Execução invalidada manualmente.")
                .addValue("agora", agora);
        // The steps are closed first, and only those still in a running status are changed, so
        // completed steps keep their own status and times. VERSION is incremented because Spring
        // Batch uses that column for optimistic locking.
        jdbcTemplate.update("update TRIB_STEP_EXECUTION set STATUS = :status, EXIT_CODE = :exitCode,"
                + " EXIT_MESSAGE = :exitMessage, END_TIME = :agora, LAST_UPDATED = :agora, VERSION = VERSION + 1"
                + " where JOB_EXECUTION_ID = :executionId and STATUS in (" + STATUS_EM_ANDAMENTO + ")", parametros);
        // The same running-status guard applies here. For an execution that has already ended, no
        // row matches, alterados is 0 and the method returns false. Both updates belong to the
        // method's transaction.
        int alterados = jdbcTemplate.update("update TRIB_JOB_EXECUTION set STATUS = :status, EXIT_CODE = :exitCode,"
                + " EXIT_MESSAGE = :exitMessage, END_TIME = :agora, LAST_UPDATED = :agora, VERSION = VERSION + 1"
                + " where JOB_EXECUTION_ID = :executionId and STATUS in (" + STATUS_EM_ANDAMENTO + ")", parametros);
        return alterados > 0;
    }

    /** Executions launched with the Long parameter keyName = longVal, newest first. */
    public List<Long> findExecutionsByParam(String keyName, Long longVal) {
        // Only rows stored with TYPE_CD LONG match. The same digits saved as a STRING parameter
        // are not found.
        return jdbcTemplate.queryForList("select JOB_EXECUTION_ID from TRIB_JOB_EXECUTION_PARAMS"
                        + " where KEY_NAME = :keyName and TYPE_CD = 'LONG' and LONG_VAL = :longVal"
                        + " order by JOB_EXECUTION_ID desc",
                new MapSqlParameterSource().addValue("keyName", keyName).addValue("longVal", longVal), Long.class);
    }

    /** The steps of the execution in the order they ran; totalCount is left for the caller. */
    public List<StepExecutionDTO> findStepExecutionsByJobExecutionId(Long executionId) {
        return jdbcTemplate.query(SQL_STEPS, new MapSqlParameterSource("executionId", executionId), (rs, rowNum) -> {
            StepExecutionDTO dto = new StepExecutionDTO();
            dto.setId(rs.getLong("STEP_EXECUTION_ID"));
            dto.setStepName(rs.getString("STEP_NAME"));
            dto.setStatus(rs.getString("STATUS"));
            dto.setDataInicio(dataHora(rs, "START_TIME"));
            dto.setDataFim(dataHora(rs, "END_TIME"));
            // getLong turns a null count into 0.
            dto.setReadCount(rs.getLong("READ_COUNT"));
            dto.setWriteCount(rs.getLong("WRITE_COUNT"));
            dto.setCommitCount(rs.getLong("COMMIT_COUNT"));
            dto.setRollbackCount(rs.getLong("ROLLBACK_COUNT"));
            dto.setExitCode(rs.getString("EXIT_CODE"));
            dto.setExitMessage(rs.getString("EXIT_MESSAGE"));
            return dto;
        });
    }

    /**
     * Executions of the SIM-AM monthly load of the entity, filtered by an RSQL search over
     * SimamGeracaoHistoricoDTO's properties; newest first unless the page asks for another order.
     * The competência is the month of the dataFinal parameter; totalSteps is left for the caller.
     */
    public Page<SimamGeracaoHistoricoDTO> findSimamGeracoes(String search, Long entidade, Pageable pageable) {
        // The job name is fixed to the SIM-AM monthly type, and both values bind the named
        // parameters inside SQL_SIMAM.
        MapSqlParameterSource parametros = new MapSqlParameterSource()
                .addValue("nomeJob", JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .addValue("entidade", entidade);
        // true is passed because SQL_SIMAM already ends in a where on entidade, so the RSQL
        // condition is joined with and.
        String sql = comFiltro(SQL_SIMAM, true, search, SimamGeracaoHistoricoDTO.class, parametros);
        return paginar(sql, parametros, pageable, "executionId desc", (rs, rowNum) -> {
            SimamGeracaoHistoricoDTO dto = new SimamGeracaoHistoricoDTO();
            dto.setInstanceId(rs.getLong("instanceId"));
            dto.setExecutionId(rs.getLong("executionId"));
            dto.setNomeJob(rs.getString("nomeJob"));
            // STATUS must be a BatchStatus name. Any other value makes valueOf throw, and the
            // whole page fails.
            dto.setStatus(BatchStatus.valueOf(rs.getString("status")));
            dto.setDataInicio(dataHora(rs, "dataInicio"));
            dto.setDataFim(dataHora(rs, "dataFim"));
            // These parameters come from left joins. An execution without them gets null rather
            // than 0, which is why longOuNulo is used.
            dto.setEntidade(longOuNulo(rs, "entidade"));
            dto.setExercicio(longOuNulo(rs, "exercicio"));
            LocalDateTime dataFinal = dataHora(rs, "dataFinal");
            // For example, a dataFinal on 31 March gives competência 3. A missing dataFinal gives
            // null.
            dto.setCompetencia(dataFinal == null ? null : dataFinal.getMonthValue());
            dto.setStepsCompletadas(rs.getInt("stepsCompletadas"));
            return dto;
        });
    }

    /**
     * The parameters of every running execution (starting, started or stopping) that has a date
     * parameter falling on one of the given days, keyed "executionId.parameter"; empty when none.
     */
    public JobParameters getJobParametersDeTodosOsJobsEmProgressoByData(List<LocalDate> datas) {
        Map<String, JobParameter> resultado = new LinkedHashMap<>();
        // A null or empty list returns empty parameters without querying the database.
        if (Objects.isNull(datas) || datas.isEmpty()) {
            return new JobParameters(resultado);
        }
        Set<LocalDate> dias = new HashSet<>(datas);
        // This first narrows the search to running executions that have at least one DATE
        // parameter. distinct collapses executions that have several such parameters.
        List<Long> emAndamento = jdbcTemplate.queryForList(
                "select distinct p.JOB_EXECUTION_ID from TRIB_JOB_EXECUTION_PARAMS p"
                        + " inner join TRIB_JOB_EXECUTION je on je.JOB_EXECUTION_ID = p.JOB_EXECUTION_ID"
                        + " where je.STATUS in (" + STATUS_EM_ANDAMENTO + ") and p.TYPE_CD = 'DATE'",
                new MapSqlParameterSource(), Long.class);
        // Each candidate costs one more query, through getJobParameters.
        for (Long executionId : emAndamento) {
            JobParameters parametros = getJobParameters(executionId);
            // Each date value is turned into a day in the JVM's default time zone. The same
            // instant can therefore fall on a different day under another zone setting.
            boolean naData = parametros.getParameters().values().stream()
                    .filter(parametro -> JobParameter.ParameterType.DATE.equals(parametro.getType()))
                    .map(JobParameter::getValue)
                    .filter(Objects::nonNull)
                    .map(valor -> ((Date) valor).toInstant().atZone(ZoneId.systemDefault()).toLocalDate())
                    .anyMatch(dias::contains);
            if (naData) {
                // Keys are prefixed with the execution id so that executions sharing a parameter
                // name do not overwrite each other in the single map. For example, execution 42's
                // dataFinal becomes "42.dataFinal".
                parametros.getParameters().forEach((chave, valor) -> resultado.put(executionId + "." + chave, valor));
            }
        }
        return new JobParameters(resultado);
    }

    /** Appends the RSQL search, translated over the DTO's properties (the query's column aliases). */
    private static String comFiltro(String sql, boolean temWhere, String search, Class<?> dtoClass,
                                    MapSqlParameterSource parametros) {
        // A blank or null search returns the SQL unchanged and adds no parameters.
        if (StringUtils.isBlank(search)) {
            return sql;
        }
        // The search is translated over dtoClass's properties, so they must match the query's
        // column aliases. The translated values are added to parametros as named parameters.
        SqlWhere where = RsqlUtils.transformToSql(search, dtoClass);
        parametros.addValues(where.getParams());
        return sql + (temWhere ? " and " : " where ") + where.getWhere();
    }

    private <T> Page<T> paginar(String sql, MapSqlParameterSource parametros, Pageable pageable, String ordemPadrao,
                                org.springframework.jdbc.core.RowMapper<T> mapper) {
        // The count wraps the filtered query before ordering and paging, so total covers every
        // matching row, not just the page. A null count becomes 0 below.
        Long total = jdbcTemplate.queryForObject(String.format("select count(*) from (%s) contagem", sql), parametros, Long.class);
        String ordem = SqlUtils.getFinalSort(pageable);
        // A non-empty sort from getFinalSort is appended as it is, so it must carry its own ORDER
        // BY. Only an empty one falls back to ordemPadrao.
        String ordenado = sql + (ordem.isEmpty() ? " ORDER BY " + ordemPadrao : ordem);
        // An unpaged request returns every ordered row.
        String paginado = pageable.isPaged()
                ? SqlUtils.withPagination(ordenado, pageable, jdbcTemplate.getJdbcTemplate().getDataSource())
                : ordenado;
        List<T> conteudo = jdbcTemplate.query(paginado, parametros, mapper);
        return new PageImpl<>(conteudo, pageable, Objects.isNull(total) ? 0L : total);
    }

    private static JobParameter parametro(ResultSet rs) throws SQLException {
        // Only "Y", in any case, marks an identifying parameter. "N" or null gives a
        // non-identifying one.
        boolean identificador = "Y".equalsIgnoreCase(rs.getString("IDENTIFYING"));
        // TYPE_CD must name a JobParameter.ParameterType. Any other text makes valueOf throw.
        switch (JobParameter.ParameterType.valueOf(rs.getString("TYPE_CD"))) {
            case DATE:
                Timestamp data = rs.getTimestamp("DATE_VAL");
                // A null DATE_VAL stays null. Otherwise the milliseconds are copied into a plain
                // java.util.Date.
                return new JobParameter(data == null ? null : new Date(data.getTime()), identificador);
            case LONG:
                // getLong and getDouble turn SQL NULL into 0.
                return new JobParameter(rs.getLong("LONG_VAL"), identificador);
            case DOUBLE:
                return new JobParameter(rs.getDouble("DOUBLE_VAL"), identificador);
            case STRING:
            default:
                return new JobParameter(rs.getString("STRING_VAL"), identificador);
        }
    }

    private static LocalDateTime dataHora(ResultSet rs, String coluna) throws SQLException {
        Timestamp valor = rs.getTimestamp(coluna);
        return valor == null ? null : valor.toLocalDateTime();
    }

    private static Long longOuNulo(ResultSet rs, String coluna) throws SQLException {
        long valor = rs.getLong(coluna);
        // wasNull tells a stored 0 apart from SQL NULL, which getLong also reports as 0.
        return rs.wasNull() ? null : valor;
    }
}
