package br.com.ralronex.tributos.batch.cda.cancelamento;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Step-scoped so the SQL is built from each execution's job parameters. Only IDs of documents
 * whose CANCELADO is null or not 'S' are read.
 */
@Component
@StepScope
public class CancelamentoCdaEmLoteBatchReader extends JdbcCursorItemReader<Long> {

	// Quando há lote: filtra pelos documentos associados ao lote de CDA
	private static final String SQL_POR_LOTE =
			"""
			SELECT TD.IDKEY FROM TRIBLOTECDAITEM TLCI
			INNER JOIN TRIBDOCUMENTO TD ON TD.IDKEY = TLCI.IDDOCUMENTO
			WHERE TLCI.IDLOTECDA = %d
			AND (TD.CANCELADO IS NULL OR TD.CANCELADO != 'S')
			""";

	// Quando há IDs individuais: usa IN com os IDs passados
	private static final String SQL_POR_IDS =
			"""
			SELECT TD.IDKEY FROM TRIBDOCUMENTO TD
			WHERE TD.IDKEY IN (%s)
			AND (TD.CANCELADO IS NULL OR TD.CANCELADO != 'S')
			""";

	public CancelamentoCdaEmLoteBatchReader(
		@Value("#{jobParameters}") Map<String, Object> jobParameters,
		DataSource dataSource
	) {
		// idLote takes precedence, and idsCda is used only when idLote is absent. Both are cast
		// directly, so they must arrive as Long and String.
		Long idLote = (Long) jobParameters.get("idLote");
		String idsCdaJson = (String) jobParameters.get("idsCda");

		String sql = buildSql(idLote, idsCdaJson);
		setName("cancelamentoCdaEmLoteReader");
		setDataSource(dataSource);
		setVerifyCursorPosition(Boolean.FALSE);
		setRowMapper((rs, rowNum) -> rs.getLong(1));
		setSql(sql);
	}

	private String buildSql(Long idLote, String idsCdaJson) {
		if (Objects.nonNull(idLote)) {
			return String.format(SQL_POR_LOTE, idLote);
		}
		// Converte o JSON array de IDs (ex: "[1,2,3]") para lista de IDs
		List<Long> ids = parseIds(idsCdaJson);
		// IDs are rebuilt from parsed Longs, so only numbers (or NULL, matching no row, when the
		// list is empty) reach the IN clause. For example, "[4, 7]" becomes "4,7".
		String idsList = ids.isEmpty() ? "NULL"
				: ids.stream().map(String::valueOf).collect(Collectors.joining(","));
		return String.format(SQL_POR_IDS, idsList);
	}

	/**
	 * Expects a flat JSON array of numbers. "[]" or blank gives an empty list, and a non-numeric
	 * entry throws NumberFormatException. A null json throws on trim.
	 */
	private List<Long> parseIds(String json) {
		String ids = json.trim().replaceAll("[\\[\\]]", ""); // remove colchetes
		if (ids.isEmpty()) return List.of();
		return Arrays.stream(ids.split(",")).map(String::trim).map(Long::parseLong).collect(Collectors.toList());
	}

}
