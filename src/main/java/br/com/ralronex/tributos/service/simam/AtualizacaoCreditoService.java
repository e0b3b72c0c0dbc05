/*
 * Returns the credit update records of one entity between two dates. The entity is looked up first
 * so that its TCE identification can be sent to the repository together with the entity id and the
 * dates.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtualizacaoCreditoService {
	private final AtualizacaoCreditoRepository atualizacaoCreditoRepository;
	private final EntidadeRepository entidadeRepository;
	
	public List<AtualizacaoCreditoDTO> findAtualizacaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		// If the id is missing from the entity table, this throws an EloValidationException
		// carrying the id, and no update query runs.
		Entidade entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		// The argument order here is TCE identification first, then entity id, which matches the
		// collection service but not the active-debt services.
		return atualizacaoCreditoRepository.findAtualizacoes(Long.valueOf(entidade.getIdentificacaoTce()), idEntidade, dataInicial, dataFinal);
	}

}
