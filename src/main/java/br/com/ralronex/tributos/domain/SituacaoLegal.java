/*
 * Defines the three legal situations a tax debt can be in, each carrying a numeric code, a
 * description and a two-letter code; Jackson reads and writes a constant as its numeric code
 * alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum SituacaoLegal implements EnumConverter<SituacaoLegal, Integer> {

	NO_EXERCICIO(0, "No Exercício", "EX"),
	DIVIDA_ATIVA(1, "Em Dívida Ativa", "DA"),
	JUIZO(2, "Em Juízo","AJ");
	
	private final Integer codigo;
	private final String descricao;
	private final String sigla;
	
	SituacaoLegal(final Integer codigo, final String descricao, final String sigla) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.sigla = sigla;
	}
	
	/**
	 * Jackson serializes the constant as this code, so JUIZO is written as 2 and fromValue turns 2
	 * back into JUIZO.
	 */
	@Override
	@JsonValue
	public Integer getValue() {
		return codigo;
	}
	
	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public String getSigla() {
		return sigla;
	}
	
	/**
	 * Scans the constants in declaration order for an equal code: fromValue(1) gives DIVIDA_ATIVA,
	 * while 5 or null matches nothing and throws IllegalArgumentException.
	 */
	@JsonCreator
	public static SituacaoLegal fromValue(final Integer value) {
		return Arrays.stream(SituacaoLegal.values())
				.filter(v -> v.getValue().equals(value))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(String.format("Situação legal com código %d não existe.", value)));
	}
	
	/**
	 * True for DIVIDA_ATIVA and JUIZO, false only for NO_EXERCICIO.
	 */
	public Boolean isDividaAtivaOrJuizo() {
		return this.equals(DIVIDA_ATIVA) || this.equals(JUIZO);
	}

	public static final EnumValues<SituacaoLegal, Integer> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLegal.class);

}
