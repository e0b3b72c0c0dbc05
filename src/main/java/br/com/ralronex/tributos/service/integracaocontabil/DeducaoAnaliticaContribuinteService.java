/*
 * Lists the analytic deductions for one entity within a date range. The entity is looked up first,
 * so an unknown id stops the call with a validation error before any deduction query runs. The
 * found entity's id and the two dates then form the filter, and each repository row is turned into
 * a DTO.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte.DeducaoAnaliticaContribuinteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDeducaoAnaliticaContribuinteDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.DeducaoAnaliticaContribuinteRepository;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Utiliza o Repositorio Deducao Analitica Contribuinte
 * 
 */

@Service
@AllArgsConstructor
public class DeducaoAnaliticaContribuinteService {

	private final DeducaoAnaliticaContribuinteRepository deducaoAnaliticaContribuinteRepository;
	private final EntidadeServiceImpl entidadeServiceImpl;
	

	public List<DeducaoAnaliticaContribuinteDTO> findAllDeducoesAnaliticasContribuinte(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
		
		Entidade entidade = findEntidade(idEntidade);
		
		FiltroDeducaoAnaliticaContribuinteDTO filtroDeducaoAnalitica = new FiltroDeducaoAnaliticaContribuinteDTO();
		
		// Takes the id from the found entity rather than the raw argument, so the filter only ever
		// holds an id that exists.
		filtroDeducaoAnalitica.setIdEntidade(entidade.getId());
		filtroDeducaoAnalitica.setDataDeducaoInicial(dataInicial);
		filtroDeducaoAnalitica.setDataDeducaoFinal(dataFinal);
		
		// Results keep the order the repository returns them in.
		return deducaoAnaliticaContribuinteRepository.findAllDeducoesAnaliticasContribuinte(filtroDeducaoAnalitica)
				 .stream()
				 .map(DeducaoAnaliticaContribuinteDTO::of)
				 .collect(Collectors.toList());
	}
	
	private Entidade findEntidade(Long idEntidade) {
		// An empty lookup result becomes a validation error whose message names the requested id.
		return entidadeServiceImpl.findById(idEntidade).orElseThrow(
				 () -> new EloValidationException( String.format("Não foi encontrado entidade com id %d.", idEntidade)));
	}
}
