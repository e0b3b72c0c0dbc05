/*
 * Spring service for ContaBancaria that, besides inherited CRUD, lists the accounts linked to a
 * convênio and finds one by account number. The listing joins the caller's RSQL search with a
 * fixed clause for the current principal entity and collection accounts. It then adds an EXISTS
 * subquery against Convenio and pages through the inherited repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.repository.ContaBancariaRepository;

import java.util.Optional;

import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ContaBancariaService extends CrudService<ContaBancaria, Long> {

	private static final String CONTA_BANCARIA = "contaBancaria";
	
	private final ContaBancariaRepository contaBancariaRepository;
	private final ContextService contextService;
	
	public ContaBancariaService(ContextService contextService,
			ContaBancariaRepository contaBancariaRepository) {
		this.contextService = contextService;
		this.contaBancariaRepository = contaBancariaRepository;
	}

	/**
	 * The entity id is read from ContextService on every call.
	 */
	public Page<ContaBancaria> findByVinculoConvenio(String search, Pageable pageable) {
		String idClause = String.format("entidade==%d and contaArrecadacao==true", 
				contextService.getEntidadePrincipal());
		// The search is wrapped in parentheses below, so unbalanced parentheses would change how
		// it combines with the entity clause; such input is rejected.
		if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
			throw new EloValidationException("Filtro de pesquisa inválido.");
		}
		// With entidade 3 and search a==1 the query becomes (entidade==3 and
		// contaArrecadacao==true) and (a==1).
		String searchWithIdClause = search.isEmpty() ? idClause : String.format("(%s) and (%s)", idClause, search);
		
		Specification<ContaBancaria> rsqlSpec = RsqlUtils.createSpecFrom(getEm(), searchWithIdClause);
		
		// Keeps only accounts for which some Convenio of the same entidade has
		// contaBancaria.contaBancaria equal to the account's contaBancaria.
		Specification<ContaBancaria> subQuerySpec = (root, query, criteriaBuilder) -> {
		
	        Subquery<Long> subquery = query.subquery(Long.class);
	        // The selected literal is irrelevant; EXISTS only tests whether any row matches.
	        subquery.select(criteriaBuilder.literal(1L));
	        
	        Root<Convenio> subQueryRoot = subquery.from(Convenio.class);

	        subquery.where(
		        criteriaBuilder.equal(subQueryRoot.get("entidade"), root.get("entidade")),
		        criteriaBuilder.equal(subQueryRoot.get(CONTA_BANCARIA).get("contaBancaria"), root.get(CONTA_BANCARIA))
	        );

	        return criteriaBuilder.exists(subquery);
	    };
	    
	    Specification<ContaBancaria> fullSpec = Specification.where(subQuerySpec.and(rsqlSpec));
	    return this.getRepository().findAll(fullSpec, pageable);
		

	}
	
	public Optional<ContaBancaria> buscarContaPorNumero(String numeroConta){
		return contaBancariaRepository.findByConta(numeroConta);
	}
}
