/*
 * Serves one page of rows for a chosen integration kind. The enum value supplies a classification
 * that builds the list SQL, the count SQL and a row mapper for the database type detected from the
 * JDBC data source. The current entity and exercise from the context are pasted into both queries
 * as literal text. The list query is then wrapped for pagination and run through the
 * named-parameter template, while the count runs as a native query on the entity manager. Both
 * results become a Spring Data page.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo;

import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.enums.integracaofintelsgo.IntegracaoFintelSgoEnum;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.support.DatabaseType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IntegracaoFintelSgoService {

	private final EntityManager entityManager;
	private final NamedParameterJdbcTemplate jdbcTemplate;

	private final ContextService context;

	@SuppressWarnings("unchecked")
	public Page<?> findAllByIntegracao(IntegracaoFintelSgoEnum integracao, FiltroIntegracaoFintelSgoDTO filtros,
			Pageable pageable) {

		// A null value from the context would throw NullPointerException at the toString calls
		// below.
		Long entidade = context.getEntidadePrincipal();
		Long exercicio = context.getExercicioAtual();

		ClassificacaoIntegracaoFintelSgo<?> classificacao = integracao.getClassificacao();
		DataSource dataSource = jdbcTemplate.getJdbcTemplate().getDataSource();
		DatabaseType databaseType = SqlUtils.getDatabaseType(dataSource);

		String sqlBase = classificacao.getSql(filtros, databaseType);
		// Plain replacement of every occurrence, done before pagination so the wrapper sees
		// finished SQL; the query later runs with an empty parameter map, so no named placeholder
		// may be left.
		sqlBase = sqlBase.replace(":entidade", entidade.toString());
		sqlBase = sqlBase.replace(":exercicio", exercicio.toString());

		String sql = SqlUtils.withPagination(sqlBase, pageable, databaseType);

		String sqlCount = classificacao.getCountSql(filtros, databaseType);
		sqlCount = sqlCount.replace(":entidade", entidade.toString());
		sqlCount = sqlCount.replace(":exercicio", exercicio.toString());

		// The count runs on the unpaginated SQL, so the total covers all matching rows: 250 rows
		// with page size 20 gives 13 pages.
		Long totalElements = getCount(sqlCount);

		List<?> result = getResult(sql, classificacao.getMapper(databaseType));

		return new PageImpl<>(result, pageable, totalElements);

	}

	private Long getCount(String sqlCount) {
		Object object = this.entityManager.createNativeQuery(sqlCount).getSingleResult();
		// Going through toString accepts whatever numeric type the driver returns for the count.
		return Long.valueOf(object.toString());
	}

	private <T> List<T> getResult(String sql, RowMapper<T> mapper) {
		// The map is empty because every value is already inlined in the SQL text.
		return this.jdbcTemplate.query(sql, Map.of(), mapper);
	}

}
