/*
 * Mutable data carrier whose getters, setters, equals, hashCode and toString Lombok generates from
 * every field below.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EstornoAtualizacaoCreditoConsultaDTO {

	private Long nrAtualizacao;
	
	private Long nrAnoAtualizacao;
	
	private Long idAto;
	
	private LocalDate dtEstorno;
	
	/**
	 * Starts at zero rather than null, so an unset amount reads as zero; the generated equals uses
	 * BigDecimal.equals, so 0 and 0.00 differ.
	 */
	private BigDecimal vlEstorno = BigDecimal.ZERO;
	
	private String dsMotivo;
	
	private Long idPagamentoBloqueto;

	private Long idParcelamento;
	
	private Long idEstornoParcelamento;
	
	private Long idCreditoContribuinteItem;
	
	private Long idDebitoParcelaReceita;
	
	private Long idTipoAtualizacaoCredito;
	
	private Long idTipoCredito;

	private Long idReajuste;
	
	private Long idEstornoReajuste;
	
	
}
