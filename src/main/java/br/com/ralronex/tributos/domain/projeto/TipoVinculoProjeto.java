/*
 * Enumerates five constants, from PROPRIETARIO to PROMITENTE_COMPRADOR, each with a Long code and
 * a label. Jackson writes the Long code and reads it back through fromValue, which resolves it in
 * a map built from the enum class.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public enum TipoVinculoProjeto implements EnumConverter<TipoVinculoProjeto, Long> {
	/**
	 * Codes run consecutively from 51 to 55. A new constant needs an unused code, because
	 * fromValue finds constants by code alone.
	 */
	PROPRIETARIO(51L, "Proprietário"),
	DONO(52L, "Dono"),
	CONSTRUTORA(53L, "Construtora"),
	INCORPORADORA(54L, "Incorporadora"),
	PROMITENTE_COMPRADOR(55L, "Promitente Comprador");
	
	@JsonValue
	private final Long value;
	private final String descricao;
	
	private static final EnumValues<TipoVinculoProjeto, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoVinculoProjeto.class);
	
	@JsonCreator
	public static TipoVinculoProjeto fromValue(Long value) {
		return ENUM_VALUES.getEnum(value);
	}
}
