/*
 * Names where an input value comes from, CONTEXT or USER; each constant serializes as a JSON
 * object with its label and its constant name as value.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum InputSource implements EnumConverter<InputSource, String> {
	CONTEXT("Context"),
	USER("User");

	private final String descricao;

	@Override
	public String getValue() {
		return this.name();
	}

	@JsonCreator
	public static InputSource create(@JsonProperty("value") String value) {
		return InputSource.valueOf(value);
	}

}
