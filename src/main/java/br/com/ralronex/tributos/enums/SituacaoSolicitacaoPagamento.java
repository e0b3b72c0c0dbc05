/*
 * Defines payment-request processing states, each with a one-letter code and a description. JSON
 * carries the code, and fromValue turns a code back into a constant through a lookup map built
 * once at class load.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoSolicitacaoPagamento implements EnumConverter<SituacaoSolicitacaoPagamento, String> {
	AGUARDANDO_PROCESSAMENTO("A", "Aguardando Processamento"),
	PROCESSADO("P", "Processado"),
	SEM_REGISTROS("S", "Processado Sem Registros");
	
	private final String codigo;
	private final String descricao;

	public static final EnumValues<SituacaoSolicitacaoPagamento, String> ENUM_VALUES;

	static {
		ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoSolicitacaoPagamento.class);
	}

	private SituacaoSolicitacaoPagamento(String codigo, String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@JsonCreator
	public static SituacaoSolicitacaoPagamento fromValue(String codigo) {
		// Expects the short code, such as "A", not the constant name AGUARDANDO_PROCESSAMENTO.
		return ENUM_VALUES.getEnum(codigo);
	}

	@JsonValue
	@Override
	public String getValue() {
		// Returns the one-letter code; for example, PROCESSADO becomes "P". The JSON form and the
		// key handed to fromValue are therefore the same string.
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
