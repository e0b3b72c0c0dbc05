/*
 * Lists the systems or processes a boleto can be issued from, each with a one-letter code and
 * description. Jackson writes a constant as its code and reads it back through fromValue's lookup
 * in ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OrigemEmissao implements EnumConverter<OrigemEmissao, String> {
	AISE("A", "Aise"),
	ISS_FACIL("I", "Iss Fácil"),
	RECOLHIMENTO_AVULSO("R", "Recolhimento Avulso"),
	CONVERSAO("C", "Conversão"),
	LAUDOS("L", "Laudos"),
	AISE_WEB("W", "Aise Web"),
	ISS_E("E", "Iss_e"),
	/**
	 * Codes do not always follow the constant's initial: WEBISS uses "B" and ISS_E uses "E", so
	 * lookups must go by code.
	 */
	WEBISS("B", "Web ISS"),
	GERACAO_LOTE("G", "Lote de geração de boleto"),
	CARNE_CALCULO("N", "Carnê Cálculo");

	private final String codigo;
	private final String descricao;

	private OrigemEmissao(final String codigo, final String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@JsonCreator
	public static OrigemEmissao fromValue(final String codigo) {
		return ENUM_VALUES.getEnum(codigo);
	}

	@JsonValue
	@Override
	public String getValue() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Filled after the constants are created, so fromValue is only usable once the class is
	 * initialized.
	 */
	public static final EnumValues<OrigemEmissao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(OrigemEmissao.class);
}
