/*
 * Query parameters for the monetary update of a credit, with Lombok-generated accessors plus
 * predicates that tell which source is present by null-checking its identifying field.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoMonetariaCreditoDAConsultaDTO {

	private Long idTipoAtualizacaoCredito;
	/**
	 * Set to the system date when the object is built, so a caller that never sets it queries as
	 * of today.
	 */
	private LocalDate dtAtualizacao = LocalDate.now();
	private Long nrdivida;
	private Long nranodivida;
	private Long idpagamentobloqueto;
	private Long iddebitoparcelareceita;
	private Long idCreditoContribuinteItem;
	private Long idParcelamento;
	private BigDecimal vlAtualizacao;
	private Long cdControleLeiAto;
	private Long idEstornoParcelamento;
	private Long entidade;
	private Long exercicio;
	private Long estornoPagamento;
	private Long idReajuste;
	private Long idTipoCredito;
	
	public boolean isCreditoContribuinte() {
		return idCreditoContribuinteItem != null;
	}
	
	public boolean isPagamento() {
		// A bloqueto payment counts only while it is not reabilitado; e.g. idpagamentobloqueto=5
		// with estornoPagamento, entidade and exercicio all set yields false.
		return idpagamentobloqueto != null && !isPagamentoReabilitado();
	}
	
	public boolean isParcelamento() {
		return idParcelamento != null;
	}
	
	public boolean isEstornoParcelamento() {
		return idEstornoParcelamento != null;
	}
	
	public boolean isPagamentoReabilitado() {
		// All three fields must be non-null; if any is missing this is false.
		return estornoPagamento != null && entidade != null && exercicio != null;
	}
	
	public boolean isReajuste() {
		return idReajuste != null;
	}
	
}
