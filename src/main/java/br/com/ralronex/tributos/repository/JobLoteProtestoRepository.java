/*
 * Reads Spring Batch job executions for protest batches from one SQL template, whose $[FILTROS]
 * placeholder is replaced with extra conditions. One path selects by job execution id. The other
 * turns an optional RSQL search into a SQL condition, runs a count over the filtered query, and
 * then runs a sorted, paginated query with the same parameters to build a Page.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.sql.SqlWhere;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.LoteBatchInstanceDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.support.DatabaseType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JobLoteProtestoRepository {

	private static final String SQL_JOB_CRIACAO_PROTESTO_BY_FILTRES = "br/com/ralronex/tributos/repository/find-job-protesto-by-filter.sql";

	private NamedParameterJdbcTemplate namedJdbcTemplate;

	public JobLoteProtestoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {

		this.namedJdbcTemplate = namedParameterJdbcTemplate;
	}

	public List<LoteBatchInstanceDTO> getLoteProtestosByIdJob(Long idJob) {

		final String sql = FileUtils.readResourceAsString(SQL_JOB_CRIACAO_PROTESTO_BY_FILTRES);

		final MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("idLote", idJob);
		// The placeholder receives a condition on the batch execution id, bound under the name
		// idLote.
		final String finalSql = sql.replace("$[FILTROS]", " and bje.job_execution_id = :idLote ");
		return namedJdbcTemplate.query(finalSql, parameters, (rs, rowNum) -> LoteBatchInstanceDTO.from(rs));
	}

	public Page<LoteBatchInstanceDTO> getLoteProtestos(Optional<String> search, Pageable pageable) {
		final String sql = FileUtils.readResourceAsString(SQL_JOB_CRIACAO_PROTESTO_BY_FILTRES);

		final String sqlComFiltros = sql.replace("$[FILTROS]", addFilterTela(search));

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		// The RSQL text is parsed again here only to get its bound parameters; addFilterTela
		// parsed it for the WHERE text, so both calls must receive the same search string.
		Optional<SqlWhere> sqlWhere = createNewConditions(search.orElse(null));
		if (sqlWhere.isPresent()) {
			parameters = new MapSqlParameterSource(sqlWhere.get().getParams());
		}
		// SQL PARA CONTAGEM
		final String sqlContagem = String.format("select count(*) as total from (%s) count_query", sqlComFiltros);
		// Wrapping the filtered SQL in a subquery counts every matching row before pagination, and
		// that count becomes the Page total.
		final Long numeroTotal = namedJdbcTemplate.queryForObject(sqlContagem, parameters,
				(rs, rowNum) -> rs.getLong("total"));

		final String sqlComPaginacao = getSqlComPaginacao(sqlComFiltros, pageable);

		final List<LoteBatchInstanceDTO> lista = namedJdbcTemplate.query(sqlComPaginacao, parameters,
				(rs, rowNum) -> LoteBatchInstanceDTO.from(rs));

		return new PageImpl<>(lista, pageable, numeroTotal);
	}

	private StringBuilder addFilterTela(Optional<String> search) {
		final StringBuilder stringBuilder = new StringBuilder();

		if (search.isPresent()) {
			final String filtro = search.get();
			final Optional<SqlWhere> filtros = createNewConditions(filtro);
			// The generated condition uses DTO property names. instanceId and dataInicio, each
			// matched with a trailing space, are rewritten to SQL columns, and the start time is
			// cut to a date with trunc on Oracle or CAST elsewhere, so a day filter matches any
			// time on that day.
			filtros.ifPresent(sqlWhere -> stringBuilder
					.append(String.format(" and %s ", sqlWhere.getWhere()).replace("instanceId ", "bji.job_instance_id ")
							.replace("dataInicio ", DatabaseType.ORACLE.equals(SqlUtils.getDatabaseType(namedJdbcTemplate.getJdbcTemplate()
									.getDataSource())) ? "trunc(bje.start_time) " : "CAST(bje.start_time AS DATE) ")));
		}
		return stringBuilder;
	}

	/**
	 * A null or blank filter yields an empty result, which means no condition and no parameters
	 * are added.
	 */
	private static Optional<SqlWhere> createNewConditions(String filtro) {
		return StringUtils.isNotBlank(filtro)
				? Optional.of(RsqlUtils.transformToSql(filtro, LoteBatchInstanceDTO.class))
				: Optional.empty();
	}

	/**
	 * The sort clause built from the pageable is appended first, and SqlUtils then wraps the query
	 * with pagination for the DataSource's database.
	 */
	private String getSqlComPaginacao(String sql, Pageable pageable) {
		final String finalSort = SqlUtils.getFinalSort(pageable);

		return SqlUtils.withPagination(sql.concat(finalSort), pageable,
				namedJdbcTemplate.getJdbcTemplate().getDataSource());
	}
}
