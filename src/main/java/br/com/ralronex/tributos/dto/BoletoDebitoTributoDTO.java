/*
 * Flattens one BoletoDebito into a per-tributo view. The view carries the DebitoParcelaTributo's
 * own id and its tributo alongside the parcel keys, due date and amounts. Totals are derived from
 * those amounts on demand.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.BoletoDebito;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates equals/hashCode over every field, amounts included, so two rows of the same
 * parcel with different tributo or values stay distinct.
 */
@Data
public class BoletoDebitoTributoDTO {
	
	private Long idDebitoParcelaTributo;
	
	private Long idDebito;
	
	private Long tipoCadastro;
	
	private Long cadastroGeral;
	
	private Long exercicio;
	
	private Long divida;
	
	private Long subDivida;
	
	private Long parcela;
	
	private String tributo;
	
	private LocalDate dataVencimento;
	
	private BigDecimal valorPrincipal = BigDecimal.ZERO;
	
	private BigDecimal valorJuros = BigDecimal.ZERO;
	
	private BigDecimal valorMulta = BigDecimal.ZERO;
	
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	
	private BigDecimal valorDesconto = BigDecimal.ZERO;
	
	
	/**
	 * Reads every key through getId().getDebitoParcelaTributo(), so a null id or relation throws
	 * NullPointerException. The amounts come from the BoletoDebito itself.
	 */
	public static BoletoDebitoTributoDTO from(BoletoDebito boletoDebito) {
		var dto = new BoletoDebitoTributoDTO();
		
		dto.setIdDebitoParcelaTributo(boletoDebito.getId().getDebitoParcelaTributo().getId());
		dto.setTipoCadastro(boletoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
		dto.setCadastroGeral(boletoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
		dto.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
		dto.setDivida(boletoDebito.getId().getDebitoParcelaTributo().getDivida());
		dto.setSubDivida(boletoDebito.getId().getDebitoParcelaTributo().getSubDivida());
		dto.setParcela(boletoDebito.getId().getDebitoParcelaTributo().getParcela());
		dto.setTributo(boletoDebito.getId().getDebitoParcelaTributo().getTributo());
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
	 * A null amount copied by from makes this throw. Example: principal 50, juros 1, multa 1,
	 * correcao 0, desconto 2 gives 50.
	 */
	public BigDecimal getValorTotal() {
		return valorPrincipal.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
	}
	
	/**
	 * Covers juros, multa and correcao only; the example above gives 2.
	 */
	public BigDecimal getValorAcrescimos() {
		return valorJuros.add(valorMulta).add(valorCorrecao);
	}

}
