/*
 * Two vehicle types, each with a one-character code and a description; Lombok generates the
 * getters, and getValue gives the code as the JSON value. fromValue has no @JsonCreator here, so
 * it serves explicit conversions.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;
import java.util.stream.Stream;

import lombok.Getter;

@Getter
public enum TipoVeiculo {
	PARTICULAR('P',"Particular"), ALUGUEL('A',"Aluguel");

	private final Character codigo;

	private final String descricao;

	TipoVeiculo(Character codigo, String label) {
		this.codigo = codigo;
		this.descricao = label;
	}

	public static TipoVeiculo fromValue(Character value) {
		// Objects.equals lets a null value be compared without a NullPointerException; null, a
		// lowercase 'p' or any other unmatched character throws IllegalArgumentException.
		return Stream.of(TipoVeiculo.values())
				.filter(t -> Objects.equals(t.getValue(), value))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						String.format("Tipo de Veiculo inválido com valor '%s'.", value)
				));
	}

	@JsonValue
	public Character getValue() {
		return codigo;
	}

}
