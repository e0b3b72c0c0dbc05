/*
 * Bundles the debit, instalment and tax lists of one simulation; each starts empty, so readers get
 * an empty list rather than null until replaced.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SimulacaoAtualizacaoDiretaDTO {
	private List<DebitoAtualizacaoDiretaDTO> debitos = new ArrayList<>();
	private List<ParcelaAtualizacaoDiretaDTO> parcelas = new ArrayList<>();
	private List<TributoAtualizacaoDiretaDTO> tributos = new ArrayList<>();

}
