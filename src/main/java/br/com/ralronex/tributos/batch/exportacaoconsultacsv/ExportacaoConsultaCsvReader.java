/*
 * Streams every row of one view through a JDBC cursor. ColumnMapRowMapper maps each row into a map
 * keyed by column name in result-set order, and the writer relies on that order for its CSV
 * fields.
 */
package br.com.ralronex.tributos.batch.exportacaoconsultacsv;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.jdbc.core.ColumnMapRowMapper;

public class ExportacaoConsultaCsvReader extends JdbcCursorItemReader<Map<String, Object>> {

	public ExportacaoConsultaCsvReader(final String viewName, final String sql, final DataSource dataSource) {
		this.setName("reader-" + viewName);
		this.setFetchSize(5000);
		this.setDataSource(dataSource);
		this.setVerifyCursorPosition(Boolean.FALSE);
		this.setRowMapper(new ColumnMapRowMapper());
		this.setSql(sql);
	}

}
