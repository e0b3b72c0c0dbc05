package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.dto.loteIntegracaocontabil.LoteIntegracaoContabilSearchResponse;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.stereotype.Repository;

/**
 * Criteria-based implementation of the custom search that is mixed into
 * LoteIntegracaoContabilRepository.
 */
@Repository
public class LoteIntegracaoContabilRepositoryImpl implements LoteIntegracaoContabilCustomRepository {
		
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Returns one row per lote, with valorTributo and valorDeducao summed over its items. The LEFT
	 * join on loteItens gives one row per item, so the query groups by lote. Paging therefore
	 * counts grouped lotes, not item rows. A lote with no items reports zero totals through
	 * coalesce, not null.
	 */
	@Override
	public Page<LoteIntegracaoContabilSearchResponse> searchLoteWithTotais(Specification<LoteIntegracaoContabil> specification, Pageable pageable) {
		
		// 1) Constrói a query com projeção para o DTO
		// CriteriaBuilder: usado para montar a query passo a passo
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		
		// CriteriaQuery<Resposta>: define o tipo de retorno da query 
		CriteriaQuery<LoteIntegracaoContabilSearchResponse> cq = cb.createQuery(LoteIntegracaoContabilSearchResponse.class);
		
		// from(LoteIntegracaoContabil.class): define a entidade principal da query no FROM
		Root<LoteIntegracaoContabil> root = cq.from(LoteIntegracaoContabil.class);
		
		// Join para tabelas relacionadas
		// JoinType.LEFT: faz um LEFT JOIN, garantindo que registros sem item ou conta ainda apareçam
		Join<?, ?> itens = root.join("loteItens", JoinType.LEFT);
		// Lotes without contaBancaria or pagamentoLote still appear, with those projected fields
		// null. Every column selected from these joins must also be listed in groupBy below.
		Join<?, ?> contaBancaria = root.join("contaBancaria", JoinType.LEFT);
		Join<?, ?> pagamentoLote = root.join("pagamentoLote", JoinType.LEFT);
		
		// 2) Define o SELECT e seus campos
		// Construção do DTO
		cq.select(cb.construct(LoteIntegracaoContabilSearchResponse.class,
	            root.get("id"),
	            root.get("entidade"),
	            root.get("exercicio"),
	            // LoteId
	            pagamentoLote.get("id").get("lote"),
	            root.get("dataLote"),
	            contaBancaria.get("localContabil"),
	            pagamentoLote.get("nomeArquivo"),
	            root.get("tipoLote"),
	            root.get("situacaoIntegracaoContabil"),
	            cb.coalesce(cb.sum(itens.get("valorTributo")), BigDecimal.ZERO),
	            cb.coalesce(cb.sum(itens.get("valorDeducao")), BigDecimal.ZERO),
	            pagamentoLote.get("tipo"),
	            contaBancaria.get("conta"),
	            contaBancaria.get("descricao"),
	            root.get("dataSolicitacaoIntegracao"),
	            root.get("usuarioCpfCnpjIntegracao"),
	            root.get("dataEstornoIntegracao"),
	            root.get("usuarioCpfCnpjEstornoIntegracao"),
	            root.get("entidadeBaixa"),
	            root.get("mensagemErro")
	        ));
		
		// 3) Aplica os filtros vindos do Specification
		// O método toPredicate traduz esses filtros em condições válidas de WHERE
		Predicate predicate = specification.toPredicate(root, cq, cb);
		// With a null predicate no WHERE is added, and every lote is returned.
		if (predicate != null) {
		    cq.where(predicate);
		}

		// 4) Agrupa os resultados
		cq.groupBy(
			    root.get("id"),
			    root.get("dataLote"),
			    root.get("tipoLote"),
				pagamentoLote.get("id").get("lote"),
				pagamentoLote.get("tipo"),
			    contaBancaria.get("localContabil"),
			    pagamentoLote.get("nomeArquivo"),
			    contaBancaria.get("conta"),
			    contaBancaria.get("descricao")
			);
		
		// 5) Aplica ordenação
		// A ordenação (ORDER BY) pode ser qualquer campo da entidade principal.
		cq.orderBy(QueryUtils.toOrders(pageable.getSort(), root, cb));
		
		// 6) Executa a query principal (com paginação)
		List<LoteIntegracaoContabilSearchResponse> content = entityManager.createQuery(cq)
		    .setFirstResult((int) pageable.getOffset())
		    .setMaxResults(pageable.getPageSize())
		    .getResultList();
		
		// 7) Query de contagem (total de registros)
		// Essa segunda query não traz dados, apenas conta os registros (COUNT).
		CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
		// Separate root with no joins, so each lote is counted once, however many items it has.
		Root<LoteIntegracaoContabil> countRoot = countQuery.from(LoteIntegracaoContabil.class);
		
		// The distinct count of id matches the grouped rows of the main query.
		countQuery.select(cb.countDistinct(countRoot.get("id")));

		// Aplica os mesmos filtros aplicados na query principal
		Predicate countPredicate = specification.toPredicate(countRoot, countQuery, cb);
		// Must use the same specification as the main query, or the total will not match the
		// pages.
		if (countPredicate != null) {
		    countQuery.where(countPredicate);
		}
		
		// Executa o COUNT()
		Long total = entityManager.createQuery(countQuery).getSingleResult();

		// The total is the number of matching lotes, used for the page count.
		return new PageImpl<>(content, pageable, total);
	}
	
}
