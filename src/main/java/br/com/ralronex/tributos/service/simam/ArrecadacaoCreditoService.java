/*
 * Looks up an entity by id and returns its credit collection records for a date range. The entity
 * is resolved first, and then its TCE identification and its id are both passed to the repository
 * query along with the two dates.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ArrecadacaoCreditoService {
	private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;
	private final EntidadeRepository entidadeRepository;
	
	public List<ArrecadacaoCreditoDTO> findArrecadacaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		// An unknown id ends the call here with an EloValidationException that names the id, so
		// the repository is never queried.
		Entidade entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		// The TCE identification comes first and the entity id second; both are Long values, so
		// swapping them would still compile but would query the wrong keys.
		return arrecadacaoCreditoRepository.findArrecadacoes(Long.valueOf(entidade.getIdentificacaoTce()), idEntidade, dataInicial, dataFinal);
	}

}
