/*
 * Lists the four SIM-AM data processing kinds, each with a display description, and converts to
 * and from a string value equal to the constant name.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.stream.Stream;

public enum TipoProcessamentoDadosSimAm implements EnumConverter<TipoProcessamentoDadosSimAm, String> {

	IMPLANTACAO_SALDO("Implantação de Saldo"),

	IMPLANTACAO_SALDO_X_MOVIMENTACAO_MENSAL("Implantação de Saldo x Movimentação Mensal"),

	ARQUIVOS_DE_MOVIMENTACAO_MENSAL("Arquivos de Movimentação Mensal"),
	
	VALIDACAO_ARQUIVOS_MENSAIS("Validação de Arquivos Mensais");

	private final String descricao;

	TipoProcessamentoDadosSimAm(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * The match is exact and case-sensitive on the constant name, not the description. Unknown or
	 * null input returns null instead of throwing.
	 */
	public static TipoProcessamentoDadosSimAm fromValue(String value) {
		return Stream.of(values())
				.filter(t -> t.getValue().equals(value))
				.findFirst()
				.orElse(null);
	}

	@Override
	public String getValue() {
		// The value is the constant name, so renaming a constant changes every value stored or
		// sent with it.
		return this.name();
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}
}
