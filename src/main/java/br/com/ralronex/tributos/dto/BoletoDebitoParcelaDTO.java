/*
 * Flattens one BoletoDebito into a parcel-level view: the static factories read the identifying
 * keys and due date through the entity's id and its DebitoParcelaTributo, and optionally the five
 * amounts. The two derived getters then compute totals from those amounts. Equality is narrowed to
 * the parcel key, so DTOs built from different rows of the same parcel compare equal and collapse
 * in a Set or distinct().
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.BoletoDebito;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors and toString. equals/hashCode use only the six fields marked Include,
 * so idDebito, dataVencimento and every amount are ignored when comparing.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BoletoDebitoParcelaDTO {
	
	private Long idDebito;
	
	@EqualsAndHashCode.Include
	private Long tipoCadastro;
	
	@EqualsAndHashCode.Include
	private Long cadastroGeral;
	
	@EqualsAndHashCode.Include
	private Long exercicio;
	
	@EqualsAndHashCode.Include
	private Long divida;
	
	@EqualsAndHashCode.Include
	private Long subDivida;
	
	@EqualsAndHashCode.Include
	private Long parcela;
	
	private LocalDate dataVencimento;
	
	/**
	 * The zero defaults matter when no amount is set, as after fromWithoutValue, so the sums below
	 * still work. from copies whatever the entity holds, and a null amount makes both sums throw
	 * NullPointerException.
	 */
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	
	private BigDecimal valorJuros = BigDecimal.ZERO;
	
	private BigDecimal valorMulta = BigDecimal.ZERO;
	
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	
	
	/**
	 * Copies the same keys and due date as from but skips every amount, leaving all five at zero,
	 * so getValorTotal and getValorAcrescimos return zero. Any null link in
	 * getId().getDebitoParcelaTributo().getDebitoParcela() throws NullPointerException.
	 */
	public static BoletoDebitoParcelaDTO fromWithoutValue(BoletoDebito boletoDebito) {
		var dto = new BoletoDebitoParcelaDTO();
		
		dto.setTipoCadastro(boletoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
		dto.setCadastroGeral(boletoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
		dto.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
		dto.setDivida(boletoDebito.getId().getDebitoParcelaTributo().getDivida());
		dto.setSubDivida(boletoDebito.getId().getDebitoParcelaTributo().getSubDivida());
		dto.setParcela(boletoDebito.getId().getDebitoParcelaTributo().getParcela());
		dto.setIdDebito(boletoDebito.getId().getDebitoParcelaTributo().getIdDebito());
		dto.setDataVencimento(boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela().getDataVencimento());
		
		return dto;
		
	}
	
	public static BoletoDebitoParcelaDTO from(BoletoDebito boletoDebito) {
		var dto = new BoletoDebitoParcelaDTO();
		
		dto.setTipoCadastro(boletoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
		dto.setCadastroGeral(boletoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
		dto.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
		dto.setDivida(boletoDebito.getId().getDebitoParcelaTributo().getDivida());
		dto.setSubDivida(boletoDebito.getId().getDebitoParcelaTributo().getSubDivida());
		dto.setParcela(boletoDebito.getId().getDebitoParcelaTributo().getParcela());
		dto.setIdDebito(boletoDebito.getId().getDebitoParcelaTributo().getIdDebito());
		dto.setDataVencimento(boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela().getDataVencimento());
		dto.setValorPrincipal(boletoDebito.getValorPrincipal());
		dto.setValorJuros(boletoDebito.getValorJuros());
		dto.setValorMulta(boletoDebito.getValorMulta());
		dto.setValorCorrecao(boletoDebito.getValorCorrecao());
		dto.setValorDesconto(boletoDebito.getValorDesconto());
		
		return dto;
		
	}
	
	/**
	 * Adds the charges and subtracts the discount: principal 100, juros 2, multa 3, correcao 1,
	 * desconto 6 gives 100 + 2 + 3 + 1 - 6 = 100.
	 */
	public BigDecimal getValorTotal() {
		return valorPrincipal.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
	}
	
	/**
	 * Sum of the surcharges only, with principal and discount left out: juros 2, multa 3, correcao
	 * 1 gives 6.
	 */
	public BigDecimal getValorAcrescimos() {
		return valorJuros.add(valorMulta).add(valorCorrecao);
	}

}
