/*
 * Holds one credit deduction from a query, with a hyphen-joined key and flags that classify it by
 * which id field is set. The flags are independent of each other, except that a payment counts
 * only when it is not a rehabilitated one.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter @Getter @EqualsAndHashCode @ToString
public class DeducaoCreditoConsultaDTO {
	private Long nrCredito;
	private Long nrAnoCredito;
	private Long idTipoDeducaoCredito;
	/**
	 * Defaults to the date the object is built, which buildChave uses unless a setter replaces it.
	 */
	private LocalDate dtDeducao = LocalDate.now();
	private Long cdControleLeiAto;
	private String dsMotivo;
	private BigDecimal valor = BigDecimal.ZERO;
	private Long entidade;
	private Long exercicio;
	private Long idCancelamento;
	private Long idPagamentoBloqueto;
	private Long idDebitoReceita;
	private Long idDebitoParcelaReceita;
	private Long idCreditoContribuinteItem;
	private Long idParcelamento;
	private Long idEstornoParcelamento;
	private Long idTipoCredito;
	private Long estornoPagamento;
	
	/**
	 * Null Long fields print as "null" through %d, while a null dtDeducao throws.
	 */
	public String buildChave(Long nrAnoDeducao) {
		return String.format(
			"%d-%d-%d-%d-%d-%s-%d", 
			nrAnoDeducao,
			this.nrAnoCredito, 
			this.nrCredito, 
			this.idTipoDeducaoCredito,
			this.cdControleLeiAto,
			dtDeducao.toString(),
			this.idTipoCredito
		);
	}
	
	public boolean isCancelamento() {
		return this.idCancelamento != null;
	}
	
	public boolean isPagamento() {
		return this.idPagamentoBloqueto != null && !isPagamentoReabilitado();
	}
	
	public boolean isIsencao() {
		return this.idDebitoReceita != null;
	}
	
	public boolean isEstornoParcelamento() {
		return this.idEstornoParcelamento != null;
	}
	
	public boolean isCreditoContribuinte() {
		return this.idCreditoContribuinteItem != null;
	}
	
	public boolean isParcelamento() {
		return this.idParcelamento != null;
	}
	
	/**
	 * Needs all three fields set; when true, isPagamento returns false even if idPagamentoBloqueto
	 * is present.
	 */
	public boolean isPagamentoReabilitado() {
		return this.estornoPagamento != null && this.entidade != null && this.exercicio != null;
	}
	
}
