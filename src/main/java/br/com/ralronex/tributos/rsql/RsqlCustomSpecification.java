package br.com.ralronex.tributos.rsql;

import br.com.ralronex.tributos.enums.OperadorRsqlEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.From;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Turns one RSQL comparison into a JPA predicate, following dotted properties through joins.
 */
public class RsqlCustomSpecification<T> implements Specification<T> {

    private final String property;
    private final OperadorRsqlEnum operator;
    private final List<String> arguments;

    public RsqlCustomSpecification(String property, String operator, List<String> arguments) {
        this.property = property;
        this.operator = OperadorRsqlEnum.fromValue(operator);
        this.arguments = arguments;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        // Suporte para propriedades aninhadas
        String[] props = this.property.split("\\.");
        Object o = root;

        // Every segment but the last becomes a LEFT join. For "a.b.c" this joins a, then b, then
        // reads c. Each evaluation adds new joins.
        for (int i = 0; i < props.length - 1; i++) {
            o = ((From<?, ?>) o).join(props[i], JoinType.LEFT); // Use join para navegar pelos relacionamentos
        }

        // Obtém o último atributo da propriedade
        String finalAttribute = props[props.length - 1];
        Path<?> path = ((From<?, ?>) o).get(finalAttribute);
        Class<?> type = path.getJavaType();

        // Outside IN and OUT only the first argument is used, so the list must hold at least one
        // value.
        Object argument = castArgument(this.arguments.get(0), type);

        // Aplica o operador apropriado
        return switch (this.operator) {
            case EQUAL -> cb.equal(path, argument);
			case NOT_EQUAL -> cb.notEqual(path, argument);
            // The raw casts assume the attribute type is Comparable. Arguments for non-numeric
            // attributes of other types stay String.
            case GREATER_THAN -> cb.greaterThan((Path) path, (Comparable) argument);
            case LESS_THAN -> cb.lessThan((Path) path, (Comparable) argument);
            case GREATER_THAN_OR_EQUAL -> cb.greaterThanOrEqualTo((Path) path, (Comparable) argument);
            case LESS_THAN_OR_EQUAL -> cb.lessThanOrEqualTo((Path) path, (Comparable) argument);
            case IN -> {
                CriteriaBuilder.In<Object> inClause = cb.in(path);
                for (String arg : this.arguments) {
                    inClause.value(castArgument(arg, type)); // Adiciona cada argumento ao `IN`
                }
                yield inClause;
            }
			// OUT becomes NOT IN over the same converted values.
			case OUT -> {
				CriteriaBuilder.In<Object> notIn = cb.in(path);
                for (String arg : this.arguments) {
                    notIn.value(castArgument(arg, type)); // Adiciona cada argumento ao `IN`, depois negado
                }
				yield cb.not(notIn);
			}
			default -> throw new UnsupportedOperationException("Operador de filtragem não suportado: " + this.operator);
		};
    }

    /**
     * Only Integer, Long and Double (boxed or primitive), BigDecimal, Boolean, LocalDate and
     * LocalDateTime are converted. A string that does not parse for these throws an exception.
     */
    private Object castArgument(String arg, Class<?> targetType) {
        if (targetType.equals(Integer.class) || targetType.equals(int.class)) {
            return Integer.valueOf(arg);
        } else if (targetType.equals(Long.class) || targetType.equals(long.class)) {
            return Long.valueOf(arg);
        } else if (targetType.equals(Double.class) || targetType.equals(double.class)) {
            return Double.valueOf(arg);
        } else if (targetType.equals(BigDecimal.class)) {
            return new BigDecimal(arg);
        } else if (targetType.equals(Boolean.class) || targetType.equals(boolean.class)) {
            return Boolean.valueOf(arg);
        } else if (targetType.equals(LocalDate.class)) {
            return LocalDate.parse(arg);
        } else if (targetType.equals(LocalDateTime.class)) {
            return LocalDateTime.parse(arg);
        }
        // Demais tipos seguem como texto
        return arg;
	}

}
