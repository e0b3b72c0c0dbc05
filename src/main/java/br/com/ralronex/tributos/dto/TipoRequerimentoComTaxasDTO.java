/*
 * Joins a TipoRequerimento's debt id, description and payment term with its fees, turning each
 * ServicoTaxaMaterial into a TaxaDTO through ServicoTaxaMaterialToTaxaDto.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.function.ServicoTaxaMaterialToTaxaDto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class TipoRequerimentoComTaxasDTO {

	private Long divida;
	private String descricao;
	private Long prazoPagamento;
	/**
	 * Created up front so the constructor can append to it; an empty servicosTaxas leaves the list
	 * empty.
	 */
	private List<TaxaDTO> taxas = new ArrayList<>();

	public TipoRequerimentoComTaxasDTO(TipoRequerimento tipoRequerimento, List<ServicoTaxaMaterial> servicosTaxas) {
		// Reads the id from the nested divida object, so getDivida() must not return null.
		this.setDivida(tipoRequerimento.getDivida().getDivida());
		this.setDescricao(tipoRequerimento.getDescricao());
		this.setPrazoPagamento(tipoRequerimento.getPrazoPagamento());
		servicosTaxas.stream().map(new ServicoTaxaMaterialToTaxaDto())
			.forEach(taxas::add);
	}
	
	
}
