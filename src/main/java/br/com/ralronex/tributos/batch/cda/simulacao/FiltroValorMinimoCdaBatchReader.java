/*
 * Streams the ids of every item in batch idLote, ordered by id, through a JDBC cursor, one Long at
 * a time to the processor.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class FiltroValorMinimoCdaBatchReader extends JdbcCursorItemReader<Long> {

	public FiltroValorMinimoCdaBatchReader(
		@Value("#{jobParameters}") final Map<String, Object> jobParameters, final DataSource dataSource) {

		// The idLote job parameter must be a Long; any other type fails this cast when the
		// step-scoped bean is built.
		final Long idLote = (Long) jobParameters.get("idLote");
		String sql = String.format("select id from triblotecdaitem where idlotecda = %d order by id", idLote);
		setFetchSize(1000);
		setName("loteCdaItem");
		setDataSource(dataSource);
		// Turns off the check that the shared cursor was not moved by code outside the reader.
		setVerifyCursorPosition(Boolean.FALSE);
		setRowMapper((rs, rowNum) -> rs.getLong("id"));
		setSql(sql);
	}
}
