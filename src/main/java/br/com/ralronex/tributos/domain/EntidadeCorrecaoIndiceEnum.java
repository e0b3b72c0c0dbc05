/*
 * Maps the one-letter indice codes J, M and B to constants that also carry a display description.
 * It is the JSON form: each constant serializes to its code and deserializes from it through a
 * lookup built from all constants.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EntidadeCorrecaoIndiceEnum implements EnumConverter<EntidadeCorrecaoIndiceEnum, String> {

	JUROS("J", "Juros"),
	MULTA("M" , "Multa"),
	CORRECAO("B", "Correção");
	
	private final String indice;
	private final String descricao;
	
	/**
	 * This static field is initialized after the enum constants exist, so the lookup sees all
	 * three; fromValue reads only this table.
	 */
	public static final EnumValues<EntidadeCorrecaoIndiceEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(EntidadeCorrecaoIndiceEnum.class);

	EntidadeCorrecaoIndiceEnum(String indice, String descricao) {
		this.indice = indice;
		this.descricao = descricao;
	}

	@JsonCreator
	public static EntidadeCorrecaoIndiceEnum fromValue(String indice) {
		return ENUM_VALUES.getEnum(indice);
	}
	
	@Override
	@JsonValue
	public String getValue() {
		return indice;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
