package br.com.ralronex.tributos.rsql;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Wraps a specification built from an RSQL search and makes the query DISTINCT, so that filters
 * through to-many associations (joins) do not repeat the root entity in the page.
 */
public class RsqlSpecification<T> implements Specification<T> {

    private static final long serialVersionUID = 1L;

    private final Specification<T> specification;

    public RsqlSpecification(Specification<T> specification) {
        this.specification = specification;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        query.distinct(true);
        return specification == null ? null : specification.toPredicate(root, query, criteriaBuilder);
    }
}
