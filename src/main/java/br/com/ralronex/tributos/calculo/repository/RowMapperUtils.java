/*
 * Reads a column with the given extractor and returns null when JDBC reports SQL NULL, so getters
 * such as getLong, which yield 0 for NULL, can fill nullable fields.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.tributos.util.ThrowableBiFunction;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class RowMapperUtils {

	private RowMapperUtils() {
	}

	public static <T> T getvalue(ResultSet rs, String nomeCampo, ThrowableBiFunction<ResultSet, String, T, SQLException> extractor) throws SQLException {
		T valor = extractor.apply(rs, nomeCampo);
		return rs.wasNull() ? null : valor;
	}
}
