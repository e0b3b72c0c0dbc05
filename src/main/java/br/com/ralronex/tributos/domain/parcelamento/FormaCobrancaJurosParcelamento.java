/*
 * Enum of the ways interest is charged on an installment plan, each with a numeric code and a
 * label. JSON writes the code and reads it back through fromValue.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * FORMA COBR. JURO
 */
public enum FormaCobrancaJurosParcelamento implements EnumConverter<FormaCobrancaJurosParcelamento, Long> {

	/**
	 * Codes run from 1 to 4, so TAXA_UNICA is written to JSON as 2.
	 */
	SEM_JUROS(1L, "Sem juros"), TAXA_UNICA(2L, "Taxa única"), TAXA_UNICA_POR_NUMERO_PARCELA(3L, "Taxa única por número de parcela"), TAXA_INDIVIDUAL_POR_PARCELA(4L, "Taxa individual por parcela");

	private final Long codigo;
	private final String descricao;

	FormaCobrancaJurosParcelamento(Long codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Looks the code up in ENUM_VALUES. For example, fromValue(3L) yields
	 * TAXA_UNICA_POR_NUMERO_PARCELA.
	 */
	@JsonCreator
	public static FormaCobrancaJurosParcelamento fromValue(Long value) {
		return ENUM_VALUES.getEnum(value);
	}

	/**
	 * This is built during class initialization after the constants exist, so the map can cover
	 * all of them.
	 */
	public static final EnumValues<FormaCobrancaJurosParcelamento, Long> ENUM_VALUES = EnumUtils
			.getEnumValuesMap(FormaCobrancaJurosParcelamento.class);

	@Override
	@JsonValue
	public Long getValue() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
