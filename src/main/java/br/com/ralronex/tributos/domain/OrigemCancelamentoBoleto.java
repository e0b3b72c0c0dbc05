/*
 * Lists where a boleto cancellation came from, each origin with a one-letter code and a display
 * description. Jackson writes a constant as its code through getValue and reads it back through
 * fromValue, which looks the code up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OrigemCancelamentoBoleto implements EnumConverter<OrigemCancelamentoBoleto, String> {

	/**
	 * Codes are what gets serialized and looked up, so changing one breaks values already stored
	 * or sent under the old code.
	 */
	TELA_CANCELAMENTO("T", "Tela de cancelamento"),
	BAIXA_PAGAMENTO("B", "Baixa de pagamento"),
	CANCELAMENTO_DEBITO("D", "Cancelamento de débito"),
	ESTORNO_PARCELAMENTO("E", "Estorno de parcelamento"),
	NEGOCIACAO_JUDICIAL("J", "Negociação judicial"),
	CANCELAMENTO_PROTESTO("P", "Cancelamento de protesto");

	private final String codigo;
	private final String descricao;

	private OrigemCancelamentoBoleto(final String codigo, final String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@JsonCreator
	public static OrigemCancelamentoBoleto fromValue(final String codigo) {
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
	 * Built from the constants during class initialization, after they exist, so code run while
	 * constructing a constant must not call fromValue.
	 */
	public static final EnumValues<OrigemCancelamentoBoleto, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(OrigemCancelamentoBoleto.class);
}
