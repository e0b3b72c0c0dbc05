/*
 * Converts a DividaFormaPagamento into a flat DTO carrying ids, descriptions, type and due date,
 * and turns that DTO back into a CalculoFormaPagamento for a given Calculo.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoFormaPagamento;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "idDividaFormaPagamento")
public class CalculoFormaPagamentoDTO {

	private Long idDividaFormaPagamento;

	private Long divida;

	private String descricaoDivida;

	private Long formaPagamento;

	private String descricaoFormaPagamento;

	private TipoFormaPagamento tipoFormaPagamento;

	private LocalDate vencimento;

	private Long quantidadeParcelas;

	private Long parcelaInicial;

	private Long parcelaFinal;

	/**
	 * Both getDivida() and getFormaPagamento() must be non-null. quantidadeParcelas,
	 * parcelaInicial and parcelaFinal are not set here and stay null until the caller fills them.
	 */
	public static final CalculoFormaPagamentoDTO of(DividaFormaPagamento dividaFormaPagamento) {
		CalculoFormaPagamentoDTO dto = new CalculoFormaPagamentoDTO();
		dto.setIdDividaFormaPagamento(dividaFormaPagamento.getId());
		dto.setDivida(dividaFormaPagamento.getDivida().getDivida());
		dto.setDescricaoDivida(dividaFormaPagamento.getDivida().getDescricao());
		dto.setFormaPagamento(dividaFormaPagamento.getFormaPagamento().getId());
		dto.setDescricaoFormaPagamento(dividaFormaPagamento.getFormaPagamento().getDescricao());
		dto.setTipoFormaPagamento(dividaFormaPagamento.getFormaPagamento().getTipoFormaPagamento());
		dto.setVencimento(dividaFormaPagamento.getVencimento());
		return dto;
	}

	public CalculoFormaPagamento toEntity(Calculo calculo) {
		// Only the id is set on this DividaFormaPagamento, so it serves as a reference to an
		// existing row rather than a full copy.
		DividaFormaPagamento dividaFormaPagamento = new DividaFormaPagamento();
		dividaFormaPagamento.setId(idDividaFormaPagamento);

		CalculoFormaPagamento calculoFormaPagamento = new CalculoFormaPagamento();
		calculoFormaPagamento.setCalculo(calculo);
		calculoFormaPagamento.setDividaFormaPagamento(dividaFormaPagamento);
		calculoFormaPagamento.setQuantidadeParcelas(quantidadeParcelas);
		return calculoFormaPagamento;
	}

	/**
	 * JsonIgnore keeps this derived value out of the serialized JSON.
	 */
	@JsonIgnore
	public String getKey() {
		// For example, divida 5, formaPagamento 2 and installments 1 to 3 give "5-2-1-3". A null
		// field prints as "null".
		return String.format("%d-%d-%d-%d", divida, formaPagamento, parcelaInicial, parcelaFinal);
	}
}
