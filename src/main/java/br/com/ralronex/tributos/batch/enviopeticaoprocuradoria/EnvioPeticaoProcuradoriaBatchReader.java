/*
 * Streams, through a JDBC cursor, the generated-document id of every item in the petition batch
 * named by idLote, one Long per row.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EnvioPeticaoProcuradoriaBatchReader extends JdbcCursorItemReader<Long> {

	public EnvioPeticaoProcuradoriaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
		// The value comes from the step-scoped jobParameters map, so each step execution builds
		// its own reader for the current idLote.
		Long idLote = (Long) jobParameters.get("idLote");
		setFetchSize(500);
		setName("documentoPeticao");
		setDataSource(dataSource);
		setVerifyCursorPosition(Boolean.FALSE);
		setRowMapper((rs, rowNum) -> rs.getLong("idPeticao"));
		// The query has no ORDER BY, so the order of ids is left to the database.
		setSql("SELECT tlpi.iddocumentogerado as idPeticao FROM triblotepeticaoitem tlpi " +
				String.format(" WHERE tlpi.idlotepeticao = %d", idLote));
	}
}
