/*
 * Defines bonus-calculation states whose codes equal their constant names, each with a
 * description. A lookup map is built once from the class when it loads.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum StatusCalculoBonificacao implements EnumConverter<StatusCalculoBonificacao, String> {

	PENDENTE("PENDENTE", "Pendente"),
	CALCULANDO("CALCULANDO", "Calculando"),
	CALCULADO("CALCULADO", "Calculado"),
	ERRO("ERRO", "Erro");

	private final String codigo;
	private final String descricao;

	public static final EnumValues<StatusCalculoBonificacao, String> ENUM_VALUES;

	static {
		ENUM_VALUES = EnumUtils.getEnumValuesMap(StatusCalculoBonificacao.class);
	}

	private StatusCalculoBonificacao(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public String getValue() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
