/*
 * Streams, through a JDBC cursor, the IDs of documents to cancel: either those generated for a
 * petition lot or those in a given list. Documents already marked cancelled are left out. The
 * query is fixed once, in the constructor, from the job parameters.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento.peticao;

import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CancelamentoPeticaoEmLoteBatchReader extends JdbcCursorItemReader<Long> {

	/**
	 * The IS NULL test keeps documents whose CANCELADO is unset, because CANCELADO != 'S' is not
	 * true for a NULL column.
	 */
	private static final String SQL_POR_LOTE =
			"""
			SELECT TD.IDKEY FROM TRIBLOTEPETICAOITEM TLPI
			INNER JOIN TRIBDOCUMENTO TD ON TD.IDKEY = TLPI.IDDOCUMENTOGERADO
			WHERE TLPI.IDLOTEPETICAO = %d
			AND (TD.CANCELADO IS NULL OR TD.CANCELADO != 'S')
			""";

	private static final String SQL_POR_IDS =
			"""
			SELECT TD.IDKEY FROM TRIBDOCUMENTO TD
			WHERE TD.IDKEY IN (%s)
			AND (TD.CANCELADO IS NULL OR TD.CANCELADO != 'S')
			""";

	public CancelamentoPeticaoEmLoteBatchReader(
		@Value("#{jobParameters}") Map<String, Object> jobParameters,
		DataSource dataSource
	) {
		// idLote takes precedence, so idsPeticao is ignored whenever it is set. It must be passed
		// as a Long job parameter for this cast to succeed.
		Long idLote = (Long) jobParameters.get("idLote");
		String idsPeticaoJson = (String) jobParameters.get("idsPeticao");

		String sql = buildSql(idLote, idsPeticaoJson);
		setName("cancelamentoPeticaoEmLoteReader");
		setDataSource(dataSource);
		setVerifyCursorPosition(Boolean.FALSE);
		// Each row maps to the long in its first column, which is the document ID.
		setRowMapper((rs, rowNum) -> rs.getLong(1));
		setSql(sql);
	}

	private String buildSql(Long idLote, String ids) {
		if (Objects.nonNull(idLote)) return String.format(SQL_POR_LOTE, idLote);
		// Mantém apenas dígitos e vírgulas para que o parâmetro não altere a consulta
		String idsList = Objects.isNull(ids) ? null : ids.replaceAll("[^0-9,]", "");
		return String.format(SQL_POR_IDS, idsList);
	}

}
