/*
 * Flattens a LoteNegativacaoItemDetalhe into a value object for output. The from method copies the
 * owning item's id, the identifying fields of the linked parcel debit and the detail's amounts
 * into the builder. Lombok supplies that builder, plus getters, setters, equality and toString.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItemDetalhe;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class DebitosItemLoteNegativacaoDTO {

	private Long idItem;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long divida;
	private Long subDivida;
	private Long parcela;
	private String tributo;
	private Long idDebito;
	private BigDecimal valorPrincipal;
	private BigDecimal valorJuros;
	private BigDecimal valorMulta;
	private BigDecimal valorCorrecao;
	/**
	 * Copied from the detail's stored total, not summed here from the four amounts above.
	 */
	private BigDecimal valorTotal;

	/**
	 * Dereferences getItem and getDebitoParcelaTributo without checks, so a detail lacking either
	 * throws NullPointerException; amounts pass through unchanged and may be null.
	 */
	public static DebitosItemLoteNegativacaoDTO from(LoteNegativacaoItemDetalhe debito) {
		return DebitosItemLoteNegativacaoDTO.builder()
				.idItem(debito.getItem().getId())
				.exercicio(debito.getDebitoParcelaTributo().getExercicio())
				.tipoCadastro(debito.getDebitoParcelaTributo().getTipoCadastro())
				.cadastroGeral(debito.getDebitoParcelaTributo().getCadastroGeral())
				.divida(debito.getDebitoParcelaTributo().getDivida())
				.subDivida(debito.getDebitoParcelaTributo().getSubDivida())
				.parcela(debito.getDebitoParcelaTributo().getParcela())
				.tributo(debito.getDebitoParcelaTributo().getTributo())
				.idDebito(debito.getDebitoParcelaTributo().getIdDebito())
				.valorPrincipal(debito.getValorPrincipal())
				.valorJuros(debito.getValorJuros())
				.valorMulta(debito.getValorMulta())
				.valorCorrecao(debito.getValorCorrecao())
				.valorTotal(debito.getValorTotal())
				.build();
	}

}
