/*
 * Wraps one AtualizacaoMonetariaCreditoMaDTO. Each call to atribui sets nrCredito and nrAnoCredito
 * on it and returns that same instance as BaseArquivoSimAmDTO, so a later call overwrites the
 * earlier values.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AtribuiNrCreditoAtualizacaoMonetaria implements AtribuiNrCredito {

	private final AtualizacaoMonetariaCreditoMaDTO dto;

	@Override
	public BaseArquivoSimAmDTO atribui(Long nrCredito, Long nrAnoCredito) {
		dto.setNrCredito(nrCredito);
		dto.setNrAnoCredito(nrAnoCredito);
		
		return dto;
	}
	
}
