/*
 * Turns an RSQL string into a JPA Criteria predicate each time toPredicate runs: it parses the
 * text, then walks the tree with an rsql-jpa JpaPredicateVisitor bound to the current root and
 * configured with RsqlArgumentParser and the optional Mapper. The visitor combines and/or groups
 * itself so its own comparison handling reaches every nested level. Comparisons testing an
 * association against null are built with a left join, and those rsql-jpa cannot join through an
 * embedded id fall back to a predicate built by walking the path. Nothing is parsed at
 * construction, so a malformed query fails only when the predicate is built.
 */
package br.com.ralronex.core.rsql;

import com.github.tennaito.rsql.jpa.JpaPredicateVisitor;
import com.github.tennaito.rsql.misc.ArgumentParser;
import com.github.tennaito.rsql.misc.Mapper;
import com.github.tennaito.rsql.parser.ast.ComparisonOperatorProxy;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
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

    /**
     * Transient fields are not serialized; only the query text and the delegate belong to the
     * serialized state.
     */
    private final transient EntityManager entityManager;

    private final String rsql;

    private final transient Mapper mapper;

    /**
     * When set, the other fields are null and toPredicate only forwards to it.
     */
    private final Specification<T> delegate;

    public RsqlSpecification(EntityManager entityManager, String rsql) {
        this(entityManager, rsql, Optional.empty());
    }

    public RsqlSpecification(EntityManager entityManager, String rsql, Optional<Mapper> mapper) {
        this.entityManager = entityManager;
        this.rsql = rsql;
        // A null Optional counts as an empty one.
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
        // Returning null adds no restriction to the Spring Data query.
        if (rsql == null || rsql.isBlank()) {
            return null;
        }
        Node node = RsqlUtils.parse(rsql);
        JpaPredicateVisitor<T> visitor = new JpaPredicateVisitor<T>() {
            @Override
            public Predicate visit(AndNode and, EntityManager manager) {
                // Visiting the children with this same visitor keeps the comparison override below
                // in force inside every nested group.
                return criteriaBuilder.and(children(and, manager));
            }

            @Override
            public Predicate visit(OrNode or, EntityManager manager) {
                return criteriaBuilder.or(children(or, manager));
            }

            @Override
            public Predicate visit(ComparisonNode comparison, EntityManager manager) {
                // Only taken without a mapper, because the owner path and the attribute are
                // resolved from the selector exactly as written.
                if (mapper == null && isNullAssociation(comparison, root, manager)) {
                    // rsql-jpa inner-joins the association, so no row whose association is absent would be left
                    From<?, ?> from = (From<?, ?>) path(root, comparison.getSelector(), 1);
                    Expression<?> association = from.join(last(comparison.getSelector()), JoinType.LEFT);
                    // Example: for selector a.b with b an association, the owner is root.get("a"),
                    // b is left-joined from it, and == gives is null while != gives is not null.
                    return "==".equals(comparison.getOperator().getSymbol()) ? criteriaBuilder.isNull(association)
                            : criteriaBuilder.isNotNull(association);
                }
                try {
                    // A ClassCastException leads to the fallback below, which converts arguments
                    // with the same parser the builder tools hold.
                    return super.visit(comparison, manager);
                } catch (ClassCastException e) {
                    // rsql-jpa joins associations only from an entity, not from an embedded id (id.cancelamento.id)
                    return comparison(comparison, root, criteriaBuilder, getBuilderTools().getArgumentParser());
                }
            }

            private Predicate[] children(LogicalNode logical, EntityManager manager) {
                return logical.getChildren().stream().map(child -> child.accept(this, manager)).toArray(Predicate[]::new);
            }
        }.defineRoot(root);
        @SuppressWarnings("unchecked")
        Class<T> entityClass = (Class<T>) root.getJavaType();
        visitor.setEntityClass(entityClass);
        // A new RsqlArgumentParser per call makes java.time, UUID, short and enum arguments
        // convert.
        visitor.getBuilderTools().setArgumentParser(new RsqlArgumentParser());
        if (mapper != null) {
            visitor.getBuilderTools().setPropertiesMapper(mapper);
        }
        // The EntityManager travels to each visit, where isNullAssociation reads its metamodel.
        return node.accept(visitor, entityManager);
    }

    /** Whether the comparison is association==null or association!=null, the association reached through entities. */
    private static boolean isNullAssociation(ComparisonNode comparison, Root<?> root, EntityManager manager) {
        List<String> arguments = comparison.getArguments();
        // Only == or != with the single literal null, matched case-sensitively, qualifies.
        if (!List.of("==", "!=").contains(comparison.getOperator().getSymbol()) || arguments.size() != 1
                || !"null".equals(arguments.get(0))) {
            return false;
        }
        try {
            Path<?> owner = path(root, comparison.getSelector(), 1);
            // The owner must be a From so it can be joined from, and the JPA metamodel of its type
            // must mark the last property as an association.
            return owner instanceof From && manager.getMetamodel().managedType(owner.getJavaType())
                    .getAttribute(last(comparison.getSelector())).isAssociation();
        } catch (IllegalArgumentException e) {
            // An unknown attribute or unmanaged type makes Path.get or managedType throw; the
            // comparison then goes to rsql-jpa unchanged.
            return false;
        }
    }

    /** The path of the selector's properties but the last {@code less} ones, reached by implicit joins. */
    private static Path<?> path(Root<?> root, String selector, int less) {
        String[] properties = selector.split("\\.");
        Path<?> path = root;
        // Example: selector a.b.c with less 1 yields root.get("a").get("b").
        for (int i = 0; i < properties.length - less; i++) {
            path = path.get(properties[i]);
        }
        return path;
    }

    private static String last(String selector) {
        // Without a dot lastIndexOf gives -1, so the whole selector is returned.
        return selector.substring(selector.lastIndexOf('.') + 1);
    }

    /** The comparison on the property reached attribute by attribute (implicit joins), with its arguments parsed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Predicate comparison(ComparisonNode comparison, Root<?> root, CriteriaBuilder criteriaBuilder,
            ArgumentParser parser) {
        Path<?> path = root;
        for (String property : comparison.getSelector().split("\\.")) {
            path = path.get(property);
        }
        // Arguments are converted to the Java type of the final path.
        List<?> arguments = parser.parse(comparison.getArguments(), path.getJavaType());
        Expression<Comparable> comparable = (Expression<Comparable>) path;
        // Single-value operators use only the first argument; in and the default branch use the
        // whole list.
        Comparable value = (Comparable) arguments.get(0);
        switch (ComparisonOperatorProxy.asEnum(comparison.getOperator())) {
            case EQUAL:
                return criteriaBuilder.equal(path, value);
            case NOT_EQUAL:
                return criteriaBuilder.notEqual(path, value);
            case GREATER_THAN:
                return criteriaBuilder.greaterThan(comparable, value);
            case GREATER_THAN_OR_EQUAL:
                return criteriaBuilder.greaterThanOrEqualTo(comparable, value);
            case LESS_THAN:
                return criteriaBuilder.lessThan(comparable, value);
            case LESS_THAN_OR_EQUAL:
                return criteriaBuilder.lessThanOrEqualTo(comparable, value);
            case IN:
                return path.in(arguments);
            default:
                // Every operator not listed above, such as not-in, becomes a negated in.
                return criteriaBuilder.not(path.in(arguments));
        }
    }

    public String getRsql() {
        return rsql;
    }
}
