/*
 * Answers paged and single lookups of registry office declarations by turning RSQL search text
 * into JPA specifications through RsqlUtils and mapping each entity to a summary or view DTO.
 * findByImportacaoId combines the caller's filter with a clause fixing one import. findAll uses
 * the filter alone. findById loads one declaration by id. The class-level @Transactional covers
 * each public call.
 */
package br.com.ralronex.tributos.service.integracaocartorio;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioDeclaracaoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioDeclaracaoViewDTO;
import br.com.ralronex.tributos.repository.integracaocartorio.IntegracaoCartorioDeclaracaoRepository;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class IntegracaoCartorioDeclaracaoService {

	private final IntegracaoCartorioDeclaracaoRepository repository;
	private final EntityManager em;

	public Page<IntegracaoCartorioDeclaracaoResumoDTO> findByImportacaoId(Long idImportacao, String search, Pageable pageable) {
		// An id of 7 gives "importacao.id==7", and this clause is always part of the final filter.
		var idClause = String.format("importacao.id==%d", idImportacao);
		
		// Unbalanced parentheses are rejected before wrapping, since a search such as "a==1) or
		// (b==2" would pair with the wrapper's parentheses and give "(importacao.id==7) and (a==1)
		// or (b==2)", escaping the id filter.
		if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
			throw new EloValidationException("Filtro de pesquisa inválido.");
		}
		// Parentheses keep an "or" inside search from escaping the id filter, e.g.
		// "(importacao.id==7) and (a==1 or b==2)".
		var rsql = (search != null && !search.isEmpty()) ? String.format("(%s) and (%s)", idClause, search) : idClause;
		
		// The EntityManager is passed to RsqlUtils to build the specification, which is the only
		// use of the em field.
		var spec = RsqlUtils.<IntegracaoCartorioDeclaracao>createSpecFrom(em, rsql);
		var declaracoes = repository.findAll(spec, pageable);
		
		// Page.map converts each entity to a summary DTO and keeps the page number, size and
		// total.
		return declaracoes.map(IntegracaoCartorioDeclaracaoResumoDTO::from);
	}
	
	public Page<IntegracaoCartorioDeclaracaoResumoDTO> findAll(String search, Pageable pageable) {
		// A null specification applies no filter, so an empty search returns every declaration,
		// paged.
		var spec = (search != null && !search.isEmpty()) ? RsqlUtils.<IntegracaoCartorioDeclaracao>createSpecFrom(em, search) : null;
		var declaracoes = repository.findAll(spec, pageable);
		
		return declaracoes.map(IntegracaoCartorioDeclaracaoResumoDTO::from);
	}

	public IntegracaoCartorioDeclaracaoViewDTO findById(Long id) {
		// A missing id raises EntityNotFoundException instead of returning null.
		var declaracao = repository.findById(id)
				.orElseThrow(() -> new EntityNotFoundException("Declaração não encontrada: " + id));
		
		return IntegracaoCartorioDeclaracaoViewDTO.from(declaracao);
	}
	
}
