/*
 * Runs the hand-written JDBC queries behind the asynchronous task repository. searchTarefas loads
 * a base SQL resource and appends conditions built from the id, situacao and tipo filters of an
 * RSQL string. It then runs a count over the filtered query, then a sorted, paginated query, and
 * finally fills each returned task's parameter text through getTarefaParametros.
 * findHistoricoExecucoesByTarefa runs a second resource query for the executions of one task.
 * Every query goes through the single injected NamedParameterJdbcTemplate.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaExecucaoDTO;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.RsqlOperatorUtils;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TarefaAssincronaCustomRepositoryImpl implements TarefaAssincronaCustomRepository {

    /**
     * The columns come in the order tipo, valor; getTarefaParametros reads them by position 1 and
     * 2, so this order must stay as is.
     */
    private static final String FIND_PARAMETROS_BY_TAREFA = "SELECT tipo, valor FROM tarefaassincronaparametro  WHERE tarefaassincrona = :tarefa";
    /**
     * Classpath path of the query that lists one task's executions; it is given only the named
     * parameter tarefa.
     */
    private static final String FIND_EXECUCOES_BY_TAREFA = "br/com/ralronex/tributos/repository/find-tarefa-assincrona-execucoes-by-tarefa.sql";
    /**
     * Classpath path of the base search query; filters are appended after it starting with AND, so
     * its text has to end inside a WHERE clause.
     */
    private static final String SEARCH_TAREFA_ASSINCRONA_EXECUCAO_MAIS_RECENTE = "br/com/ralronex/tributos/repository/search-tarefa-assincrona-execucao-mais-recente.sql";
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public TarefaAssincronaCustomRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Procura as tarefas assíncronas cadastradas (Buscando apenas a execucao mais recente de cada tarefa).
     *
     * @param search   Filtros em formato RSQL
     * @param pageable Filtros de paginação
     * @return Retorna a Página com a lista de tarefas assíncronas encontradas
     */
    @Override
    public Page<TarefaAssincronaDTO> searchTarefas(String search, Pageable pageable) {

        String sql = FileUtils.readResourceAsString(SEARCH_TAREFA_ASSINCRONA_EXECUCAO_MAIS_RECENTE);

        List<AttributeGetterResult> filterId = RsqlUtils.getFieldValues(search, "id");
        List<AttributeGetterResult> filterTipo = RsqlUtils.getFieldValues(search, "tipo");
        List<AttributeGetterResult> filterSituacao = RsqlUtils.getFieldValues(search, "situacao");

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        List<String> whereClauses = new ArrayList<>();

        for (int index = 0; index < filterId.size(); index++) {

            // The index suffix keeps parameter names unique when a field repeats: two id filters
            // become :id0 and :id1.
            String parameter = String.format("id%s", index);

            // Long.valueOf throws NumberFormatException for a non-numeric value, so one bad id
            // filter fails the whole search.
            Long id = Long.valueOf(filterId.get(index).getValue());

            // The RSQL operator is written into the SQL as given; it is turned into SQL only by
            // the later replaceOperatorsRsqlToSql pass over the whole statement.
            whereClauses.add(String.format(" tarefa.id %s :%s ", filterId.get(index).getOperator(), parameter));

            parameters.addValue(parameter, id);
        }

        for (int index = 0; index < filterSituacao.size(); index++) {

            String parameter = String.format("situacao%s", index);

            // Enum valueOf accepts only an exact constant name and throws IllegalArgumentException
            // otherwise; the value bound is that constant's name.
            SituacaoTarefaAssincrona situacao = SituacaoTarefaAssincrona.valueOf(filterSituacao.get(index).getValue());

            whereClauses.add(String.format(" execucao.situacao %s :%s ", filterSituacao.get(index).getOperator(), parameter));

            parameters.addValue(parameter, situacao.name());
        }

        for (int index = 0; index < filterTipo.size(); index++) {

            String parameter = String.format("tipo%s", index);

            // Same rule as situacao: an unknown tipo name throws instead of being ignored.
            TipoTarefaAssincrona tipo = TipoTarefaAssincrona.valueOf(filterTipo.get(index).getValue());

            whereClauses.add(String.format(" tarefa.tipo %s :%s ", filterTipo.get(index).getOperator(), parameter));

            parameters.addValue(parameter, tipo.name());
        }

        // With no filters the base SQL is used unchanged; with id==5 and situacao==PROCESSANDO it
        // becomes the base text plus " AND  tarefa.id == :id0  and  execucao.situacao ==
        // :situacao0 ", with id conditions first, then situacao, then tipo.
        String sqlWithParameters = (whereClauses.isEmpty()) ? sql : String.format("%s AND %s", sql, String.join(" and ", whereClauses));

        String sqlWithOperators = RsqlOperatorUtils.replaceOperatorsRsqlToSql(sqlWithParameters);

        // The count wraps the filtered query before ordering and pagination are added, so the
        // total covers every matching row, not only the current page.
        String sqlCounter = String.format("select count(*) as total from (%s) count_query", sqlWithOperators);

        Long totalResults = jdbcTemplate.queryForObject(sqlCounter, parameters, (rs, rowNum) -> rs.getLong("total"));

        // Ordering is added before pagination so each page is a slice of the same descending-id
        // sequence.
        String sqlOrderBy = String.format("%s order by tarefa.id desc", sqlWithOperators);

        String sqlWithPagination = SqlUtils.withPagination(sqlOrderBy, pageable, jdbcTemplate.getJdbcTemplate().getDataSource());

        List<TarefaAssincronaDTO> tarefas = jdbcTemplate.query(sqlWithPagination, parameters, new RalronexBeanPropertyRowMapper<>(TarefaAssincronaDTO.class));

        // Runs one extra query per task on the page to build its parameter text, so a page of 20
        // tasks issues 20 more queries.
        tarefas.forEach(tarefa -> {
            String parametros = getTarefaParametros(tarefa.getId());
            tarefa.setParametros(parametros);
        });

        return new PageImpl<>(tarefas, pageable, totalResults);
    }

    /**
     * Procura o histórico de execuções de uma tarefa assíncrona.
     *
     * @param tarefa Id da tarefa assíncrona
     * @return Retorna a lista com o histórico de execuções da tarefa
     */
    @Override
    public List<TarefaAssincronaExecucaoDTO> findHistoricoExecucoesByTarefa(Long tarefa) {
        String sql = FileUtils.readResourceAsString(FIND_EXECUCOES_BY_TAREFA);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The name must match the :tarefa placeholder inside the resource query.
        parameters.addValue("tarefa", tarefa);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(TarefaAssincronaExecucaoDTO.class));
    }

    /**
     * Builds a comma-separated text of one task's parameter values: DATA values are parsed and
     * rewritten in the Brazilian date format, others are kept as stored, and a task with no
     * parameters yields an empty string.
     */
    private String getTarefaParametros(Long tarefa) {
        List<String> parametros = new ArrayList<>();

        Map<String, Object> sqlParameters = new HashMap<>();
        sqlParameters.put("tarefa", tarefa);

        RowCallbackHandler handler = row -> {
            final int ordemColunaTipoParametro = 1;
            final int ordemColunaValor = 2;
            TipoParametro tipoParametro = TipoParametro.fromValue(row.getString(ordemColunaTipoParametro));
            if (TipoParametro.DATA.equals(tipoParametro)) {
                String data = DateUtils.localDateToStringFormatoBrasileiro(DateUtils.stringToLocalDate(row.getString(ordemColunaValor)));
                parametros.add(data);
            } else {
                parametros.add(row.getString(ordemColunaValor));
            }
        };

        jdbcTemplate.query(FIND_PARAMETROS_BY_TAREFA, sqlParameters, handler);
        return String.join(", ", parametros);
    }
}
