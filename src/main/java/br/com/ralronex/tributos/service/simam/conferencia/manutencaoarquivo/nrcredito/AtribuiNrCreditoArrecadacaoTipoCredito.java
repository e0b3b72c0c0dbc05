/*
 * Wraps one ArrecadacaoTipoCreditoMaDTO. Each call to atribui writes nrCredito and nrAnoCredito
 * into it and returns the same changed instance as BaseArquivoSimAmDTO; a later call overwrites
 * the earlier values.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AtribuiNrCreditoArrecadacaoTipoCredito implements AtribuiNrCredito {

	private final ArrecadacaoTipoCreditoMaDTO dto;

	@Override
	public BaseArquivoSimAmDTO atribui(Long nrCredito, Long nrAnoCredito) {
		dto.setNrCredito(nrCredito);
		dto.setNrAnoCredito(nrAnoCredito);
		
		return dto;
	}
	
}
