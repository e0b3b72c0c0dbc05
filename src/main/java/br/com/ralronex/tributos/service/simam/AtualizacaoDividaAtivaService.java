/*
 * Returns the active-debt monetary update entries of one entity within a date range. The method
 * resolves the entity by id, then queries the repository with the id, the entity's TCE
 * identification and the two dates.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtualizacaoDividaAtivaService {
	
	private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;
	private final EntidadeRepository entidadeRepository;

	public List<AtualizacaoDividaAtivaDTO> findAtualizacaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		// An absent entity stops the call with an EloValidationException that holds the requested
		// id.
		Entidade entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		
		// Unlike the credit services, this repository call takes the entity id first and the TCE
		// identification second; both are Long, so the compiler cannot catch a swap.
		return atualizacaoMonetariaCreditoDARepository.findLancamentos(idEntidade, Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
	}
}
