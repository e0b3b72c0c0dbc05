/*
 * Maps the numeric payment status codes of webhook charges to enum constants in both directions,
 * using Jackson to read and write the code in JSON. It also resolves a constant's name to its
 * code. An unknown code or name throws RecordNotFoundException.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum StatusPagamentoWebHookCobranca {
	BAIXA_OPERACIONAL_BB(1L),
	BAIXA_OPERACIONAL_OUTROS(2L),
	CANCELAMENTO_BAIXA_OPERACIONAL(10L);

	private final Long codigo;

	StatusPagamentoWebHookCobranca(Long codigo) {
		this.codigo = codigo;
	}

	@JsonCreator
	public static StatusPagamentoWebHookCobranca fromValue(Long value) {
		// Scans the three constants in declaration order. Long.equals(null) is false, so a null
		// value throws like any unknown code: 10 gives CANCELAMENTO_BAIXA_OPERACIONAL, while 3
		// throws.
		return Arrays.stream(StatusPagamentoWebHookCobranca.values())
			.filter(t -> t.codigo.equals(value))
			.findFirst()
			.orElseThrow(() -> new RecordNotFoundException(String.format("O status de pagamento '%s' não existe.", value)));
	}

	@JsonValue
	public Long getCodigo() {
		return this.codigo;
	}

	public static Long getCodigoEnumName(String enumName) {
		// The name match is exact and case-sensitive, so "BAIXA_OPERACIONAL_BB" yields 1 but
		// "baixa_operacional_bb" throws.
		return Arrays.stream(StatusPagamentoWebHookCobranca.values())
			.filter(t -> t.name().equals(enumName))
			.map(StatusPagamentoWebHookCobranca::getCodigo)
			.findFirst()
			.orElseThrow(() -> new RecordNotFoundException(String.format("O status de pagamento do webHook '%s' não existe.", enumName)));
	}
}
