/*
 * Monthly or annual period for a service, each with a one-letter code and a description. Jackson
 * writes the code through getValue and reads it back through fromValue, which looks it up in
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ServicoPeriodo implements EnumConverter<ServicoPeriodo, String> {

	MENSAL("M", "Mensal"),
	ANUAL("A","Anual"),
	;
	
	public static final EnumValues<ServicoPeriodo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ServicoPeriodo.class);
	
	private final String codigo;
	private final String descricao;

	private ServicoPeriodo(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Incoming "A" becomes ANUAL, and what an unknown code yields is left to EnumValues.getEnum.
	 */
	@JsonCreator
	public static ServicoPeriodo fromValue(String codigo) {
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
}
