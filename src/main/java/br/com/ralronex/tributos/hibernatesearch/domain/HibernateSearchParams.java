/*
 * Holds what one paged full-text search needs and builds Lucene queries from it: the Hibernate
 * Search entity manager, the entity class, the page request, the search text and fields, and the
 * facets. Callers build a Lucene query with one of the create*Query methods and pass it to
 * createFullTextQuery, which applies paging and sorting from the Pageable.
 */
package br.com.ralronex.tributos.hibernatesearch.domain;

import br.com.ralronex.tributos.hibernatesearch.facet.FacetField;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import lombok.Data;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.hibernate.search.exception.EmptyQueryException;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.jpa.Search;
import org.hibernate.search.query.dsl.QueryBuilder;
import org.springframework.data.domain.Pageable;

@Data
public class HibernateSearchParams {

    private static final String ANALYZER_QUERY = "dividePalavrasNoEspacoEmBranco_query";

    private final FullTextEntityManager fullTextEntityManager;

    private final Class<?> entityType;

    private final Pageable pageable;

    private final String searchValue;

    private final List<String> searchFields;

    private final List<FacetField> facets;

    private final QueryBuilder queryBuilder;

    public HibernateSearchParams(EntityManager entityManager, Class<?> entityType, Pageable pageable, String searchValue, List<String> searchFields, List<FacetField> facets) {
        this.fullTextEntityManager = Search.getFullTextEntityManager(entityManager);
        this.entityType = entityType;
        this.pageable = pageable;
        this.searchValue = searchValue;
        this.searchFields = searchFields;
        this.facets = facets;
        // This must stay after fullTextEntityManager and entityType are assigned, because
        // createQueryBuilder reads both.
        this.queryBuilder = createQueryBuilder();
    }

    /**
     * Person-name and property-name fields use the ANALYZER_QUERY analyzer at query time instead
     * of their default, for every query built from this builder.
     */
    private QueryBuilder createQueryBuilder() {
        return fullTextEntityManager.getSearchFactory()
                .buildQueryBuilder()
                .forEntity(this.entityType)
                .overridesForField("pessoa.nome", ANALYZER_QUERY)
                .overridesForField("pessoa.nomeFantasia", ANALYZER_QUERY)
                .overridesForField("proprietarios.pessoa.nome", ANALYZER_QUERY)
                .overridesForField("proprietarios.pessoa.nomeFantasia", ANALYZER_QUERY)
                .overridesForField("contratosSocial.pessoas.pessoa.nome", ANALYZER_QUERY)
                .overridesForField("contratosSocial.pessoas.pessoa.nomeFantasia", ANALYZER_QUERY)
                .overridesForField("nomePropriedade", ANALYZER_QUERY)
                .get();
    }

    /**
     * Joins terms with AND, so each word of searchValue must match in some field. The list needs
     * at least one field, since get(0) on an empty list throws IndexOutOfBoundsException. For
     * fields [a, b, c], a is passed first and [b, c] as the rest.
     */
    public Query createQueryFromSearchFields() {
        return this.queryBuilder.simpleQueryString()
                .onFields(this.searchFields.get(0), this.searchFields.subList(1, this.searchFields.size()).toArray(new String[] {}))
                .withAndAsDefaultOperator()
                .matching(this.searchValue)
                .createQuery();
    }

    /**
     * Matches one given field and value only, ignoring searchFields and searchValue.
     */
    public Query createQueryWithSpecificField(String field, String fieldValue) {
        return this.queryBuilder.keyword()
                .onFields(field)
                .matching(fieldValue)
                .createQuery();
    }

    /**
     * The offset is page number times page size, so page 2 with size 20 starts at result 40 and
     * returns at most 20 results.
     */
    public FullTextQuery createFullTextQuery(Query query) {
        return this.fullTextEntityManager.createFullTextQuery(query, this.entityType)
                .setFirstResult(this.pageable.getPageNumber() * this.pageable.getPageSize())
                .setMaxResults(this.pageable.getPageSize())
                .setSort(convertSort(this.pageable.getSort()));
    }

    private Sort convertSort(org.springframework.data.domain.Sort sort) {
        Sort newSort = new Sort();
        List<SortField> sortFields = new ArrayList<>();

        
        sort.forEach(e -> {
            boolean reverse = !e.getDirection().isAscending();
            
            // These two sort properties are compared as LONG numbers and every other property as a
            // STRING. In both cases the order is reversed when the direction is not ascending.
            if (e.getProperty().equals("cadastroGeral_sort") || e.getProperty().equals("tipoCadastroCodigo_sort")) {
                SortField sortField = new SortField(e.getProperty(), SortField.Type.LONG, reverse);
                sortFields.add(sortField);
            } else {
                SortField sortField = new SortField(e.getProperty(), SortField.Type.STRING, reverse);
                sortFields.add(sortField);
            }
        });
        // With no sort orders, the Sort from the no-argument constructor is returned unchanged,
        // which orders results by relevance.
        if (!sortFields.isEmpty()) {
            newSort.setSort(sortFields.toArray(new SortField[0]));
        }

        return newSort;
    }
    
    public Query createFuzzyQuery() {
    	// Fuzzy match across all searchFields, allowing up to two edits per term with no required
    	// common prefix.
    	try {
	    	return queryBuilder.keyword()
    			.fuzzy()
    			.withEditDistanceUpTo(2).boostedTo(1f)
    			.withPrefixLength(0)
    			.onFields(this.searchFields.toArray(new String[0]))
    			.matching(this.searchValue)
    			.createQuery();
    	} catch (EmptyQueryException ex) {
    		// Hibernate Search throws EmptyQueryException when the search value leaves no terms to
    		// match. An empty BooleanQuery is returned instead, which matches no documents.
    		return new BooleanQuery.Builder().build();
    	}
    }

}
