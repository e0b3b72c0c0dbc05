/*
 * Lists the credit update reversals of one entity between two dates. The entity is resolved by id,
 * then the repository is queried with the id, its TCE identification and the date bounds.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoAtualizacaoCreditoService {
	private final EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository;
	private final EntidadeRepository entidadeRepository;
	
	public List<EstornoAtualizacaoCreditoDTO> findEstornoAtualizacaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		// An id with no entity produces an EloValidationException naming that id, before any
		// reversal lookup.
		Entidade entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		// The order is entity id, then TCE identification, then dates, which matches the
		// collection reversal service.
		return estornoAtualizacaoCreditoRepository.findEstornos(idEntidade, Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
	}

}
