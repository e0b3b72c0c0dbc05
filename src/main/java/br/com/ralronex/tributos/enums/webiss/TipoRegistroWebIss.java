/*
 * Maps the three-digit record codes of WebIss files to enum constants, so Jackson can turn a JSON
 * string into a constant.
 */
package br.com.ralronex.tributos.enums.webiss;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

public enum TipoRegistroWebIss {
	REGISTRO_000("000"),
	REGISTRO_334("334"),
	REGISTRO_312("312"),
	REGISTRO_338("338");

	private final String descricao;

	public String getDescricao() {
		return descricao;
	}

	TipoRegistroWebIss(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Matches with exact equals. "000" resolves, but "0", " 000" or null match nothing and throw
	 * IllegalArgumentException naming the value.
	 */
	@JsonCreator
	public static TipoRegistroWebIss fromValue(String value) {
		return Arrays.stream(TipoRegistroWebIss.values())
				.filter(v -> v.getDescricao().equals(value))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						String.format("Registro %s não implementado", value)));
	}
}
