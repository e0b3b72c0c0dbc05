/*
 * Enumerates report time windows, each pairing a display label with the instant the window starts;
 * callers should read the start through getInstant or getTimestampEpochMilli.
 */
package br.com.ralronex.console.dto;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Periodo {

	/**
	 * The stored instant is computed when the enum class loads; getInstant() recomputes relative
	 * periods on every call.
	 */
	ULTIMOS_7_DIAS("Últimos 7 dias", Instant.now().minus(Duration.ofDays(7))),
	ULTIMO_MES("Último mês", calcularTimestampMeses(1)),
	ULTIMOS_3_MESES("Últimos 3 meses", calcularTimestampMeses(3)),
	ULTIMOS_6_MESES("Últimos 6 meses", calcularTimestampMeses(6)),
	ULTIMO_ANO("Último ano", calcularTimestampAnos(1)),
	TODOS_OS_DADOS("Todos os dados", Instant.EPOCH);

	private final String descricao;
	private final Instant instant;

	/**
	 * Steps back whole calendar months from today's local date and returns that day's midnight in
	 * the system zone; from a 31st, one month back clamps to the previous month's last day.
	 */
	private static Instant calcularTimestampMeses(int meses) {
		var data = LocalDate.now().minusMonths(meses);
		return data.atStartOfDay(ZoneId.systemDefault()).toInstant();
	}

	private static Instant calcularTimestampAnos(int anos) {
		var data = LocalDate.now().minusYears(anos);
		return data.atStartOfDay(ZoneId.systemDefault()).toInstant();
	}

	public Instant getInstant() {
		switch (this) {
		case ULTIMOS_7_DIAS:
			return Instant.now().minus(Duration.ofDays(7));
		case ULTIMO_MES:
			return calcularTimestampMeses(1);
		case ULTIMOS_3_MESES:
			return calcularTimestampMeses(3);
		case ULTIMOS_6_MESES:
			return calcularTimestampMeses(6);
		case ULTIMO_ANO:
			return calcularTimestampAnos(1);
		default:
			return instant;
		}
	}

	public long getTimestampEpochMilli() {
		return getInstant().toEpochMilli();
	}
}
