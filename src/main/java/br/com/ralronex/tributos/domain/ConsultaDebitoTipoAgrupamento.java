/*
 * Grouping modes for a debt query, each with a JSON value and a display label ending in a space.
 * Jackson writes the JSON value and reads it back through fromValue, while fromName looks a mode
 * up by its constant name.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ConsultaDebitoTipoAgrupamento {
	CADASTRO("cadastro", "Cadastro "),
	CONTRIBUINTE("contribuinte", "Contribuinte "),
	RESUMIDO("resumido", "Resumido "),
	DETALHADO("detalhado", "Detalhado "),
	ANO_DIVIDA("anoDivida", "Ano/D\u00edvida "),
	SITUACAO_LEGAL_TIPO_TRIBUTO("situacaoLegalTipoTributo", "Situa\u00e7\u00e3o Legal/Tributo "),
	SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA("saldoAnaliticoContribuintePrimeiraCarga",
			"Saldo Anal\u00edtico de Contribuintes (1\u00ba Carga) ");

	private final String tipoAgrupamento;
	private final String descricao;

	@JsonValue
	public String getTipoAgrupamento() {
		return tipoAgrupamento;
	}

	/**
	 * Uses an exact, case-sensitive match. fromValue("anoDivida") gives ANO_DIVIDA, whereas
	 * "ANO_DIVIDA", an unknown string or null throws IllegalArgumentException.
	 */
	@JsonCreator
	public static ConsultaDebitoTipoAgrupamento fromValue(final String tipoAgrupamento) {
		return Stream.of(ConsultaDebitoTipoAgrupamento.values())
				.filter(tipo -> tipo.tipoAgrupamento.equals(tipoAgrupamento))
				.findFirst()
				.orElseThrow(IllegalArgumentException::new);
	}

	/**
	 * Works like fromValue but keys on name(), for example "ANO_DIVIDA", and fails in the same
	 * way.
	 */
	public static ConsultaDebitoTipoAgrupamento fromName(final String tipoAgrupamento) {
		return Stream.of(ConsultaDebitoTipoAgrupamento.values())
				.filter(tipo -> tipo.name().equals(tipoAgrupamento))
				.findFirst()
				.orElseThrow(IllegalArgumentException::new);
	}
}
