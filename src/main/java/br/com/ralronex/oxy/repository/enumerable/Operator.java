/*
 * Lists the filter comparison operators, each with a label and the SQL token it renders as.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Operator implements EnumConverter<Operator, String> {
	EQUAL("Igual", "="),
	NOT_EQUAL("Diferente", "<>"),
	GREATER("Maior", ">"),
	LESSER("Menor", "<"),
	GREATER_EQUAL("Maior Igual", ">="),
	LESSER_EQUAL("Menor Igual", "<="),
	/**
	 * The three pattern operators share "like", so only the constant tells them apart.
	 */
	CONTAINS("Contém", "like"),
	START_WITH("Inicia com", "like"),
	END_WITH("Termina com", "like");

	private final String descricao;
	private final String sqlOperator;

	/**
	 * Returns the same value as getValue: the constant's name.
	 */
	public String getCodigo() {
		return this.name();
	}

	public String getLabel() {
		return descricao;
	}

	@Override
	public String getValue() {
		return this.name();
	}

	@JsonCreator
	public static Operator create(@JsonProperty("value") String value) {
		return Arrays.stream(Operator.values()).filter(v -> v.getValue().equals(value)).findAny().orElse(null);
	}

}
