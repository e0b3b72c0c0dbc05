/*
 * Holds one InscricaoCreditoDividaAtivaMaDTO. Each call to atribui stores nrCredito and
 * nrAnoCredito on it and returns that same instance as BaseArquivoSimAmDTO; a second call
 * overwrites both.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.nrcredito;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AtribuiNrCreditoInscricaoDA implements AtribuiNrCredito {

	private final InscricaoCreditoDividaAtivaMaDTO dto;

	@Override
	public BaseArquivoSimAmDTO atribui(Long nrCredito, Long nrAnoCredito) {
		dto.setNrCredito(nrCredito);
		dto.setNrAnoCredito(nrAnoCredito);
		
		return dto;
	}
	
}
