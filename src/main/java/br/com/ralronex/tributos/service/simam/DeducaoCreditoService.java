/*
 * Lists the credit deduction entries of one entity in a date range. It resolves the entity first
 * and then queries by TCE identification, entity id and the two dates.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoCreditoService {
	private final DeducaoCreditoRepository deducaoCreditoRepository;
	private final EntidadeRepository entidadeRepository;
	
	public List<DeducaoCreditoDTO> findDeducaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		// When no entity has this id, an EloValidationException with the id is thrown before any
		// deduction query.
		Entidade entidade = entidadeRepository.findById(idEntidade)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
		// The loaded entity's own id is passed, which is the same value as the idEntidade
		// argument.
		return deducaoCreditoRepository.findLancamentos(Long.valueOf(entidade.getIdentificacaoTce()), entidade.getId(), dataInicial, dataFinal);
	}

}
