/*
 * Search input for agreement installment counts, by registrant, taxpayer, date and type.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class BuscarNumeroParcelasImpressaoBoletoDTO {

	private Long tipoCadastro;

	private Long cadastroGeral;

	private LocalDate dataParcelamento;

	private String tipo;

	/**
	 * Validation rejects a null or empty list. The list starts empty, so callers must add at least
	 * one agreement.
	 */
	@NotEmpty(message = "Informe ao menos um contrato")
	private List<ParcelamentoPassivelQuitacaoDTO> parcelamentos = new ArrayList<>();

	private Long contribuinte;

	private Boolean porContribuinte;
}
