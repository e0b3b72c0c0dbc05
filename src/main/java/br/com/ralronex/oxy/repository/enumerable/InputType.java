/*
 * Describes the kinds of input a filter can take. Each constant pairs a label, the JDBC type code
 * used when binding it, the operators it accepts and a converter from text to a Java value.
 * convert applies the converter, accept checks an operator, and isVarchar marks the text-like
 * inputs.
 */
package br.com.ralronex.oxy.repository.enumerable;

import static br.com.ralronex.oxy.repository.enumerable.Operator.EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.GREATER;
import static br.com.ralronex.oxy.repository.enumerable.Operator.GREATER_EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.LESSER;
import static br.com.ralronex.oxy.repository.enumerable.Operator.LESSER_EQUAL;
import static br.com.ralronex.oxy.repository.enumerable.Operator.NOT_EQUAL;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.BooleanUtils;

@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum InputType implements EnumConverter<InputType, String> {
	TEXT("Texto", Types.VARCHAR, Arrays.asList(EQUAL, NOT_EQUAL), value -> value),
	INTEGER("Inteiro", Types.INTEGER, Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), Integer::valueOf),
	DECIMAL("Decimal", Types.DECIMAL, Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), BigDecimal::new),
	DATE_TIME("Data Hora", Types.TIMESTAMP, Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), LocalDateTime::parse),
	DATE("Data", Types.DATE, Arrays.asList(EQUAL, NOT_EQUAL, GREATER, LESSER, GREATER_EQUAL, LESSER_EQUAL), LocalDate::parse),
	/**
	 * BooleanUtils.toBoolean never throws: "true", "yes" and "on", in any case, give true, and
	 * anything else gives false.
	 */
	BOOLEAN("Lógico", Types.BOOLEAN, Arrays.asList(EQUAL, NOT_EQUAL), BooleanUtils::toBoolean),
	/**
	 * SELECT, AUTO_COMPLETE and DATE_INTERVAL keep the raw string and bind as VARCHAR.
	 */
	SELECT("Select", Types.VARCHAR, Arrays.asList(EQUAL, NOT_EQUAL), value -> value),
	AUTO_COMPLETE("Autocomplete", Types.VARCHAR, Arrays.asList(EQUAL, NOT_EQUAL), value -> value),
	DATE_INTERVAL("Intervalo de Datas", Types.VARCHAR, Arrays.asList(EQUAL, NOT_EQUAL), value -> value);

	private final String descricao;
	private final int sqlType;
	private final List<Operator> operators;
	private final Function<String, Object> converter;

	@Override
	public String getValue() {
		return name();
	}

	@JsonCreator
	public static InputType create(@JsonProperty("value") String value) {
		return valueOf(value);
	}

	/**
	 * null stays null; otherwise the value's toString is parsed, so "12" becomes Integer 12 for
	 * INTEGER. A parse failure such as NumberFormatException or DateTimeParseException reaches the
	 * caller, and DATE_TIME needs ISO text with a 'T' separator.
	 */
	public Object convert(Object value) {
		if(Objects.isNull(value)) {
			return null;
		}
		return this.getConverter().apply(value.toString());
	}

	public boolean accept(Operator operator) {
		return this.operators.contains(operator);
	}

	/**
	 * DATE_INTERVAL is left out even though it also uses Types.VARCHAR.
	 */
	public boolean isVarchar() {
		return List.of(TEXT, AUTO_COMPLETE, SELECT)
				.contains(this);
	}

}
