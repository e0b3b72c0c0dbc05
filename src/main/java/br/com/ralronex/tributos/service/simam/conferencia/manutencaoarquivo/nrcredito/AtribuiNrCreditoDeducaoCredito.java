/*
 * Holds one DeducaoCreditoMaDTO. Each call to atribui writes nrCredito and nrAnoCredito into it
 * and returns the same object as BaseArquivoSimAmDTO; calling again replaces both values.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AtribuiNrCreditoDeducaoCredito implements AtribuiNrCredito {

	private final DeducaoCreditoMaDTO dto;

	@Override
	public BaseArquivoSimAmDTO atribui(Long nrCredito, Long nrAnoCredito) {
		dto.setNrCredito(nrCredito);
		dto.setNrAnoCredito(nrAnoCredito);
		
		return dto;
	}
	
}
