/*
 * Lists where a service counts as provided, pairing each constant with a one-letter code and a
 * display text. fromValue resolves a code through the static ENUM_VALUES lookup and getValue
 * returns it, so the Jackson annotations make JSON carry "L", "D" or "E" instead of the constant
 * name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ServicoLocalPrestacao implements EnumConverter<ServicoLocalPrestacao, String> {

	LOCAL("L", "No Local de Prestação"),
	DOMICILIO("D","No Domicílio do Prestador"),
	ESTABELECIMENTO("E", "No Estabelecimento do Prestador"),
	;
	
	/**
	 * Enum static fields initialise after the constants, so the constants already exist when this
	 * lookup is built.
	 */
	public static final EnumValues<ServicoLocalPrestacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ServicoLocalPrestacao.class);
	
	private final String codigo;
	private final String descricao;

	private ServicoLocalPrestacao(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@JsonCreator
	public static ServicoLocalPrestacao fromValue(String codigo) {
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
