/*
 * Turns a parsed RSQL tree into a JPA Specification. Each comparison leaf becomes an
 * RsqlCustomSpecification. AND and OR nodes visit their children recursively and fold the results
 * into one combined specification.
 */
package br.com.ralronex.tributos.rsql;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.jpa.domain.Specification;

public class RsqlCustomVisitor<T> implements RSQLVisitor<Specification<T>, Void> {

    @Override
    public Specification<T> visit(AndNode node, Void param) {
        List<Specification<T>> childSpecs = node.getChildren().stream()
                .map(n -> n.accept(this, param))
                .collect(Collectors.toList());

        // Left fold: children a, b, c become ((a and b) and c). A node with no children would
        // throw IndexOutOfBoundsException at get(0).
        Specification<T> result = childSpecs.get(0);
        for (int i = 1; i < childSpecs.size(); i++) {
            result = Specification.where(result).and(childSpecs.get(i));
        }
        return result;
    }

    @Override
    public Specification<T> visit(OrNode node, Void param) {
        List<Specification<T>> childSpecs = node.getChildren().stream()
                .map(n -> n.accept(this, param))
                .collect(Collectors.toList());

        Specification<T> result = childSpecs.get(0);
        for (int i = 1; i < childSpecs.size(); i++) {
            // Same fold with or, giving ((a or b) or c) for three children.
            result = Specification.where(result).or(childSpecs.get(i));
        }
        return result;
    }

    @Override
    public Specification<T> visit(ComparisonNode node, Void param) {
        // The operator is passed as its string form and mapped through OperadorRsqlEnum.fromValue
        // in the specification's constructor. The full argument list is forwarded, but only IN and
        // OUT read past the first argument.
        return new RsqlCustomSpecification<>(node.getSelector(), node.getOperator().toString(), node.getArguments());
    }

}
