/*
 * Returns the credit deductions recorded against active debt for one entity between two dates. The
 * entity is loaded by the requested id, then its TCE identification and id are passed to the
 * repository with the date bounds.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaService {
	
	private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;
	private final EntidadeRepository entidadeRepository;

	public List<DeducaoDividaAtivaDTO> findDeducaoDividaAtiva(Long idEntidadeRequest, LocalDate dataInicial, LocalDate dataFinal) {
		// A requested id with no matching entity raises an EloValidationException that names that
		// id.
		Entidade entidade = entidadeRepository.findById(idEntidadeRequest)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidadeRequest)));
		// entidade.getId() is the id that was just found, so it equals idEntidadeRequest; the TCE
		// identification goes in the first argument position.
		return deducaoCreditoDividaAtivaRepository.findLancamentos(Long.valueOf(entidade.getIdentificacaoTce()), entidade.getId(), dataInicial, dataFinal);
	}
	
}
