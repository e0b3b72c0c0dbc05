/*
 * Runs a paged JDBC query, loaded from an SQL resource file, that lists the debts per installment
 * tied to one payment credit and maps each row into PagamentoDebitoPorParcelaDTO. The same base
 * SQL runs twice. First SqlUtils wraps it to count every matching row, then it is rewritten with
 * pagination to fetch the requested slice. Both runs bind the same single creditoId parameter.
 */
package br.com.ralronex.tributos.repository.pagamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorParcelaDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class PagamentoCreditoReceitaRepositoryImpl {
	
	private final NamedParameterJdbcTemplate jdbcTemplate;
	
	/**
	 * Classpath location of the SQL text; the query read from it is run with only the named
	 * parameter creditoId bound.
	 */
	private static final String SQL_DEBITOS_POR_PARCELA = "br/com/ralronex/tributos/repository/find-debito-origem-do-credito-por-parcela.sql";

	public Page<PagamentoDebitoPorParcelaDTO> findDebitosPorParcela(Long pagamentoCreditoId, Pageable pageable) {
		// The resource is read again on every call, since nothing here keeps the text between
		// calls.
		final String sql = FileUtils.readResourceAsString(SQL_DEBITOS_POR_PARCELA);
		final MapSqlParameterSource params = new MapSqlParameterSource("creditoId", pagamentoCreditoId);
		
		// Counted on the unpaginated SQL so the total covers all matching rows, not only the
		// current page, which PageImpl needs to work out the page count.
		Long total = SqlUtils.getCountTotal(sql, params, jdbcTemplate);

		// The pageable's offset and size shape the query text, and the data source of the
		// underlying JdbcTemplate is handed over with it.
		String sqlPaginado = SqlUtils.withPagination(sql,
				pageable, jdbcTemplate.getJdbcTemplate().getDataSource());

		List<PagamentoDebitoPorParcelaDTO> registros = jdbcTemplate.query(sqlPaginado, params,
				new RalronexBeanPropertyRowMapper<>(PagamentoDebitoPorParcelaDTO.class));
		
		// Even when the requested slice is empty, the page still reports the full total counted
		// above.
		return new PageImpl<>(registros, pageable, total);
	}
}
