/*
 * Maps JDBC column types to application data types, each with a label, the SQL type codes it
 * covers, the filter operators it allows and whether its SQL literals need quotes.
 * fromResultSetMetaData resolves a result-set column to a constant, create rebuilds a constant
 * from its JSON value, and inputType lists the constants offered for input.
 */
package br.com.ralronex.oxy.repository.enumerable;

import static br.com.ralronex.oxy.repository.enumerable.Operator.CONTAINS;
import static br.com.ralronex.oxy.repository.enumerable.Operator.END_WITH;
import static br.com.ralronex.oxy.repository.enumerable.Operator.EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.GREATER;
import static br.com.ralronex.oxy.repository.enumerable.Operator.GREATER_EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.LESSER;
import static br.com.ralronex.oxy.repository.enumerable.Operator.LESSER_EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.NOT_EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.START_WITH;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.SneakyThrows;

@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DataType implements EnumConverter<DataType, String> {
	/**
	 * TEXT is also the fallback for any JDBC type that no constant lists.
	 */
	TEXT("Texto", Arrays.asList(Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR), Arrays.asList(CONTAINS, START_WITH, END_WITH, EQUAL, NOT_EQUAL), true),
	INTEGER("Inteiro", Arrays.asList(Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT), Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), false),
	DECIMAL("Decimal", Arrays.asList(Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL), Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), false),
	TIME("Hora", Arrays.asList(Types.TIME), Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), true),
	DATE("Data", Arrays.asList(Types.DATE), Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), true),
	DATE_TIME("Data Hora", Arrays.asList(Types.TIMESTAMP), Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), true),
	BOOLEAN("Lógico", Arrays.asList(Types.BOOLEAN), Arrays.asList(EQUAL, NOT_EQUAL), false),
	/**
	 * OBJECT and ARRAY list no JDBC types, so fromResultSetMetaData never returns them; BYTE lists
	 * binary types but allows no operators.
	 */
	OBJECT("Objeto", Collections.emptyList(), Collections.emptyList(), false),
	ARRAY("Array", Collections.emptyList(), Collections.emptyList(), false),
	BYTE("Byte", Arrays.asList(Types.BINARY, Types.LONGVARBINARY, Types.VARBINARY), Collections.emptyList(), false);

	private final String descricao;
	@JsonIgnore
	private List<Integer> intTypes;
	@JsonIgnore
	private List<Operator> operators;
	/**
	 * True only for TEXT, TIME, DATE and DATE_TIME.
	 */
	private final boolean requiredQuotationMarksSQL;

	@Override
	public String getValue() {
		return name();
	}

	public String getLabel() {
		return descricao;
	}

	@SneakyThrows
	public static DataType fromResultSetMetaData(ResultSetMetaData resultSetMetaData, int i) {
		int intType = resultSetMetaData.getColumnType(i);
		int scale = resultSetMetaData.getScale(i);
		// decimal columns without scale are treated as integers
		if (DECIMAL.getIntTypes().contains(intType) && scale == 0) {
			return INTEGER;
		}

		// Constants are checked in declaration order and the first one listing the type wins, so
		// Types.BIT yields INTEGER; an unlisted type such as Types.OTHER yields TEXT.
		return Stream.of(DataType.values()).filter(e -> e.getIntTypes().contains(intType)).findFirst().orElse(TEXT);
	}

	@JsonCreator
	public static DataType create(@JsonProperty("value") String value) {
		return valueOf(value);
	}

	/**
	 * OBJECT, ARRAY and BYTE are left out.
	 */
	public static List<DataType> inputType() {
		return Arrays.asList(TEXT, INTEGER, DECIMAL, TIME, DATE, DATE_TIME, BOOLEAN);
	}

}
