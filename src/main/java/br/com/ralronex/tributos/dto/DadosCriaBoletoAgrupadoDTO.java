/*
 * Carries the inputs for creating a grouped boleto: a registry record, a debt payment form,
 * open-debt data and a list of parcels.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
public class DadosCriaBoletoAgrupadoDTO
{
	private final CadastroGeral cadastroGeral;
	private final DividaFormaPagamento dividaFormaPagamento;
	private final DebitoEmAbertoDTO debitoEmAbertoDTO;
	/**
	 * Not final, so the Lombok required-args constructor leaves it out; it stays null until set
	 * through this setter.
	 */
	@Setter
	private List<DebitoParcelaTributo> debitoParcelaTributoList;
}
