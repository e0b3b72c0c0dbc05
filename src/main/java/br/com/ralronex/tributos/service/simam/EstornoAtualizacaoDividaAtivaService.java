/*
 * Returns the reversals of active-debt monetary updates for one entity in a date range. The entity
 * is looked up by id and then passed whole to the repository along with the two dates.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDARepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EstornoAtualizacaoDividaAtivaService {
	
	private final EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoMonetariaCreditoDARepository;
	private final EntidadeRepository entidadeRepository;
	
	public List<EstornoAtualizacaoDividaAtivaDTO> findEstornoAtualizacaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
			// If the id has no entity, an EloValidationException with the id is raised and the
			// repository is not called.
			Entidade entidade = entidadeRepository.findById(idEntidade)
				.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		
			// Unlike the sibling services, this passes the loaded Entidade object itself instead
			// of separate id and TCE identification values.
			return estornoAtualizacaoMonetariaCreditoDARepository.findEstornos(entidade, dataInicial, dataFinal);
		
	}
}
