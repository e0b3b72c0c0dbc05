/*
 * Lists building construction standards from POPULAR (1) to LUXO (5), each with a description.
 * Jackson writes a constant as its numeric code and reads it back through fromValue. toEntity
 * copies a constant into a PadraoConstrutivoDominio record.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PadraoConstrutivo implements EnumConverter<PadraoConstrutivo, Long> {
	POPULAR	(1L, "Popular"),
	BAIXO	(2L, "Baixo"),
	NORMAL	(3L, "Normal"),
	ALTO	(4L, "Alto"),
	LUXO	(5L, "Luxo")
	;

	private final Long codigo;
	private final String descricao;

	private PadraoConstrutivo(final Long codigo, final String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@JsonCreator
	public static PadraoConstrutivo fromValue(final Long codigo) {
		return ENUM_VALUES.getEnum(codigo);
	}

	@JsonValue
	@Override
	public Long getValue() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * Builds a new instance on each call whose id equals the code, so ALTO gives id 4 and
	 * description "Alto".
	 */
	public PadraoConstrutivoDominio toEntity() {

		PadraoConstrutivoDominio dominio = new PadraoConstrutivoDominio();
		dominio.setId(codigo);
		dominio.setDescricao(descricao);

		return dominio;
	}

	/**
	 * Initialized after the constants, so it is available once the class has loaded.
	 */
	public static final EnumValues<PadraoConstrutivo, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(PadraoConstrutivo.class);
}
