package br.com.ralronex.core.rsql;

import com.github.tennaito.rsql.jpa.JpaPredicateVisitor;
import com.github.tennaito.rsql.misc.Mapper;

import cz.jirutka.rsql.parser.ast.Node;

import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * A JPA {@link Specification} that filters by an RSQL query (e.g. {@code nome==*SILVA*;ativo==true})
 * through rsql-jpa, or that wraps another specification. Properties may be dotted paths through
 * associations; a {@link Mapper} may rename them. A blank query filters nothing.
 */
public class RsqlSpecification<T> implements Specification<T> {

    private static final long serialVersionUID = 1L;

    private final transient EntityManager entityManager;

    private final String rsql;

    private final transient Mapper mapper;

    private final Specification<T> delegate;

    public RsqlSpecification(EntityManager entityManager, String rsql) {
        this(entityManager, rsql, Optional.empty());
    }

    public RsqlSpecification(EntityManager entityManager, String rsql, Optional<Mapper> mapper) {
        this.entityManager = entityManager;
        this.rsql = rsql;
        this.mapper = mapper == null ? null : mapper.orElse(null);
        this.delegate = null;
    }

    /**
     * Wraps an existing specification.
     */
    public RsqlSpecification(Specification<T> specification) {
        this.entityManager = null;
        this.rsql = null;
        this.mapper = null;
        this.delegate = specification;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        if (delegate != null) {
            return delegate.toPredicate(root, query, criteriaBuilder);
        }
        if (rsql == null || rsql.isBlank()) {
            return null;
        }
        Node node = RsqlUtils.parse(rsql);
        JpaPredicateVisitor<T> visitor = new JpaPredicateVisitor<T>().defineRoot(root);
        @SuppressWarnings("unchecked")
        Class<T> entityClass = (Class<T>) root.getJavaType();
        visitor.setEntityClass(entityClass);
        visitor.getBuilderTools().setArgumentParser(new RsqlArgumentParser());
        if (mapper != null) {
            visitor.getBuilderTools().setPropertiesMapper(mapper);
        }
        return node.accept(visitor, entityManager);
    }

    public String getRsql() {
        return rsql;
    }
}
