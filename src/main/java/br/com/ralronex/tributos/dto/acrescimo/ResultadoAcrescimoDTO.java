/*
 * Holds the parts of a charge with surcharges (principal, correction, fine, interest and discount)
 * as BigDecimal values and derives a total from them. The builder sets the five parts and calls
 * getTotal, so the stored total is filled in before the object is handed out. getTotal recomputes
 * and overwrites the stored total on every call, so a value given to setTotal lasts only until the
 * next getTotal. Equality and hashing compare numeric value and ignore BigDecimal scale, so parts
 * of 10.0 and 10.00 count as the same.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import java.math.BigDecimal;
import java.util.Objects;

public class ResultadoAcrescimoDTO {

	private BigDecimal principal = BigDecimal.ZERO;
	private BigDecimal correcao = BigDecimal.ZERO;
	private BigDecimal multa = BigDecimal.ZERO;
	private BigDecimal juros = BigDecimal.ZERO;
	private BigDecimal desconto = BigDecimal.ZERO;
	private BigDecimal total = BigDecimal.ZERO;

	public BigDecimal getTotal() {
		// Adds the first four parts and subtracts the discount, e.g. 100 + 5 + 2 + 1 - 3 = 105,
		// and stores the result in the field. Every part must be non-null here, because
		// BigDecimal.add and subtract throw NullPointerException on a null argument.
		total = principal.add(correcao).add(multa).add(juros).subtract(desconto);
		return total;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ResultadoAcrescimoDTO that = (ResultadoAcrescimoDTO) o;
		// Uses compareTo instead of BigDecimal.equals so that scale is ignored: 1.0 and 1.00
		// compare as equal here, though BigDecimal.equals would say they differ. The stored total
		// is compared as well, so it must be current on both objects.
		return principal.compareTo(that.principal) == 0 &&
				correcao.compareTo(that.correcao) == 0 &&
				multa.compareTo(that.multa) == 0 &&
				juros.compareTo(that.juros) == 0 &&
				desconto.compareTo(that.desconto) == 0 &&
				total.compareTo(that.total) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes normalized values so that objects equal under compareTo get the same hash, which
		// keeps hashCode consistent with equals.
		return Objects.hash(normalizado(principal), normalizado(correcao), normalizado(multa),
				normalizado(juros), normalizado(desconto), normalizado(total));
	}

	private static BigDecimal normalizado(BigDecimal valor) {
		// A zero of any scale becomes BigDecimal.ZERO, and other values lose their trailing zeros,
		// e.g. 12.500 becomes 12.5 and both 1.0 and 1.00 become 1. Null passes through, and
		// Objects.hash accepts it.
		return valor == null ? null : valor.signum() == 0 ? BigDecimal.ZERO : valor.stripTrailingZeros();
	}

	@Override
	public String toString() {
		return "ResultadoAcrescimoDTO{" +
				"principal=" + principal +
				", correcao=" + correcao +
				", multa=" + multa +
				", juros=" + juros +
				", desconto=" + desconto +
				", total=" + total +
				'}';
	}

	public BigDecimal getPrincipal() {
		return principal;
	}

	public BigDecimal getCorrecao() {
		return correcao;
	}

	public BigDecimal getMulta() {
		return multa;
	}

	public BigDecimal getJuros() {
		return juros;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setPrincipal(final BigDecimal principal) {
		this.principal = principal;
	}

	public void setCorrecao(final BigDecimal correcao) {
		this.correcao = correcao;
	}

	public void setMulta(final BigDecimal multa) {
		this.multa = multa;
	}

	public void setJuros(final BigDecimal juros) {
		this.juros = juros;
	}

	public void setDesconto(final BigDecimal desconto) {
		this.desconto = desconto;
	}

	/**
	 * The value set here is replaced the next time getTotal runs.
	 */
	public void setTotal(final BigDecimal total) {
		this.total = total;
	}

	/**
	 * The parts start at zero, so any part that is left unset adds nothing to the total.
	 */
	public static final class Builder {

		private BigDecimal principal = BigDecimal.ZERO;
		private BigDecimal correcao = BigDecimal.ZERO;
		private BigDecimal multa = BigDecimal.ZERO;
		private BigDecimal juros = BigDecimal.ZERO;
		private BigDecimal desconto = BigDecimal.ZERO;

		private Builder() {
		}

		public Builder principal(BigDecimal principal) {
			this.principal = principal;
			return this;
		}

		public Builder correcao(BigDecimal correcao) {
			this.correcao = correcao;
			return this;
		}

		public Builder multa(BigDecimal multa) {
			this.multa = multa;
			return this;
		}

		public Builder juros(BigDecimal juros) {
			this.juros = juros;
			return this;
		}

		public Builder desconto(BigDecimal desconto) {
			this.desconto = desconto;
			return this;
		}

		/**
		 * Copies the five parts into a new object, so later calls on this builder do not change an
		 * object that was already built.
		 */
		public ResultadoAcrescimoDTO build() {
			ResultadoAcrescimoDTO resultadoSimulacaoAcrescimoDTO = new ResultadoAcrescimoDTO();
			resultadoSimulacaoAcrescimoDTO.setPrincipal(this.principal);
			resultadoSimulacaoAcrescimoDTO.setCorrecao(this.correcao);
			resultadoSimulacaoAcrescimoDTO.setMulta(this.multa);
			resultadoSimulacaoAcrescimoDTO.setJuros(this.juros);
			resultadoSimulacaoAcrescimoDTO.setDesconto(this.desconto);
			// getTotal also stores the computed total in the field
			resultadoSimulacaoAcrescimoDTO.getTotal();
			return resultadoSimulacaoAcrescimoDTO;
		}
	}
}
