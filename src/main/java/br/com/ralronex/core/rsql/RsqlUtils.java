/*
 * Groups helpers that all start from parse, which turns a malformed query into
 * IllegalArgumentException. createSpecFrom wraps a query in RsqlSpecification; getFieldValues and
 * removeField walk the parsed tree to read or prune the comparisons on one selector, and toRsql
 * with quote writes a pruned tree back as RSQL text. transformToSql walks the tree into an SQL
 * condition, collecting named parameters in insertion order and converting each argument to the
 * type of the DTO field found by reflection, reusing RsqlArgumentParser for dates and enums.
 * isParentesesBalanceados checks raw text before it is joined to a fixed restriction.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.rsql.sql.SqlWhere;

import com.github.tennaito.rsql.misc.Mapper;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.RSQLParserException;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ReflectionUtils;

/**
 * RSQL helpers: JPA specifications from RSQL queries, reading and removing the comparisons on a
 * field, and translating a query over a DTO into an SQL condition with named parameters.
 */
public final class RsqlUtils {

    /**
     * RSQL wildcard, translated to the SQL {@code %}.
     */
    private static final String WILDCARD = "*";

    /**
     * Arguments made only of characters outside this set are written bare by quote; any other
     * argument, and an empty one, is double-quoted.
     */
    private static final Pattern UNRESERVED = Pattern.compile("[^\"'();,=!~<> ]+");

    private RsqlUtils() {
    }

    public static <T> Specification<T> createSpecFrom(EntityManager entityManager, String rsql) {
        return new RsqlSpecification<>(entityManager, rsql);
    }

    public static <T> Specification<T> createSpecFrom(EntityManager entityManager, Class<T> entityClass, String rsql) {
        return new RsqlSpecification<>(entityManager, rsql);
    }

    public static <T> Specification<T> createSpecFrom(EntityManager entityManager, String rsql, Optional<Mapper> mapper) {
        return new RsqlSpecification<>(entityManager, rsql, mapper);
    }

    public static <T> Specification<T> createSpecFrom(EntityManager entityManager, Class<T> entityClass, String rsql,
                                                      Optional<Mapper> mapper) {
        return new RsqlSpecification<>(entityManager, rsql, mapper);
    }

    /**
     * Every comparison on {@code field} in the query, in order; empty for a blank query.
     */
    public static List<AttributeGetterResult> getFieldValues(String rsql, String field) {
        if (rsql == null || rsql.isBlank()) {
            return Collections.emptyList();
        }
        List<AttributeGetterResult> result = new ArrayList<>();
        collect(parse(rsql), field, result);
        return result;
    }

    private static void collect(Node node, String field, List<AttributeGetterResult> result) {
        // Depth-first and left to right, so results follow the order of the query text.
        if (node instanceof LogicalNode) {
            for (Node child : ((LogicalNode) node).getChildren()) {
                collect(child, field, result);
            }
        } else if (node instanceof ComparisonNode) {
            ComparisonNode comparison = (ComparisonNode) node;
            // Selectors must match exactly: field a does not match a.b.
            if (comparison.getSelector().equals(field)) {
                // Multiple arguments are joined with commas, e.g. status=in=(A,B) gives operator
                // =in= and value A,B.
                result.add(new AttributeGetterResult(field, comparison.getOperator().getSymbol(),
                        String.join(",", comparison.getArguments())));
            }
        }
    }

    /**
     * The query without the comparisons on {@code field}; "" when nothing is left. A blank query
     * is returned as it is.
     */
    public static String removeField(String rsql, String field) {
        if (rsql == null || rsql.isBlank()) {
            return rsql;
        }
        Node remaining = remove(parse(rsql), field);
        // Example: removing a from a==1;b==2 leaves b==2; removing it from a==1 alone leaves "".
        return remaining == null ? "" : toRsql(remaining, false);
    }

    private static Node remove(Node node, String field) {
        if (node instanceof ComparisonNode) {
            return ((ComparisonNode) node).getSelector().equals(field) ? null : node;
        }
        LogicalNode logical = (LogicalNode) node;
        List<Node> children = new ArrayList<>();
        for (Node child : logical.getChildren()) {
            Node kept = remove(child, field);
            if (kept != null) {
                children.add(kept);
            }
        }
        // An empty group disappears, and a group with one child is replaced by that child so no
        // needless parentheses are written; otherwise withChildren keeps the and/or kind.
        if (children.isEmpty()) {
            return null;
        }
        if (children.size() == 1) {
            return children.get(0);
        }
        return logical.withChildren(children);
    }

    private static String toRsql(Node node, boolean nested) {
        if (node instanceof ComparisonNode) {
            ComparisonNode comparison = (ComparisonNode) node;
            List<String> arguments = comparison.getArguments().stream().map(RsqlUtils::quote)
                    .collect(Collectors.toList());
            // Multi-value operators always get parentheses, even with one argument.
            String argument = comparison.getOperator().isMultiValue()
                    ? "(" + String.join(",", arguments) + ")" : arguments.get(0);
            return comparison.getSelector() + comparison.getOperator().getSymbol() + argument;
        }
        // ; is RSQL's and, and , its or.
        String separator = node instanceof AndNode ? ";" : ",";
        String joined = ((LogicalNode) node).getChildren().stream().map(child -> toRsql(child, true))
                .collect(Collectors.joining(separator));
        // Only nested groups are parenthesised, so (a==1,b==2);c==3 keeps its grouping when
        // written back.
        return nested ? "(" + joined + ")" : joined;
    }

    private static String quote(String argument) {
        if (!argument.isEmpty() && UNRESERVED.matcher(argument).matches()) {
            return argument;
        }
        // Backslashes are escaped before quotes so the escapes added for quotes are not doubled:
        // a"b becomes "a\"b".
        return "\"" + argument.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Translates a query over the properties of {@code dtoClass} into an SQL condition. Each
     * comparison becomes {@code property operator :parameter} (the property name is kept, so the
     * caller can replace it by a column), {@code ;}/{@code and} become {@code and},
     * {@code ,}/{@code or} become {@code or} in parentheses. Arguments are converted to the type of
     * the DTO property (dates to java.sql dates, booleans to 'S'/'N', enums with a code to the
     * code); {@code *} makes a {@code like}, {@code null} an {@code is null}.
     */
    public static SqlWhere transformToSql(String rsql, Class<?> dtoClass) {
        // Insertion order follows the comparisons, and the map size numbers the parameter names.
        Map<String, Object> params = new LinkedHashMap<>();
        String where = toSql(parse(rsql), dtoClass, params, false);
        return SqlWhere.of(where, params);
    }

    private static String toSql(Node node, Class<?> dtoClass, Map<String, Object> params, boolean nested) {
        if (node instanceof ComparisonNode) {
            return comparisonToSql((ComparisonNode) node, dtoClass, params);
        }
        boolean and = node instanceof AndNode;
        String joined = ((LogicalNode) node).getChildren().stream()
                .map(child -> toSql(child, dtoClass, params, true))
                .collect(Collectors.joining(and ? " and " : " or "));
        // The top-level and stays bare; every or and every nested group is parenthesised, e.g.
        // a==1,b==2 gives (a = :a_0 or b = :b_1).
        return nested || !and ? "(" + joined + ")" : joined;
    }

    private static String comparisonToSql(ComparisonNode node, Class<?> dtoClass, Map<String, Object> params) {
        String selector = node.getSelector();
        ComparisonOperator operator = node.getOperator();
        List<String> arguments = node.getArguments();
        // The type comes from the DTO field at that path, so the filter is checked against the
        // DTO, not the entity.
        Class<?> type = propertyType(dtoClass, selector);
        // A selector with no matching field is rejected before anything is written into the SQL.
        if (type == null) {
            throw new IllegalArgumentException("Campo inválido para o filtro: " + selector);
        }
        // The running count keeps repeated selectors apart: the first parameter for x.y is x_y_0,
        // and one added after two others is x_y_2.
        String parameter = selector.replace('.', '_') + "_" + params.size();

        if (operator.isMultiValue()) {
            List<Object> values = arguments.stream().map(argument -> convert(argument, type))
                    .collect(Collectors.toList());
            // The whole converted list is bound to one parameter inside the parentheses.
            params.put(parameter, values);
            String sqlOperator = RSQLOperators.NOT_IN.equals(operator) ? "not in" : "in";
            return String.format("%s %s (:%s)", selector, sqlOperator, parameter);
        }

        String argument = arguments.get(0);
        // Case-insensitive here; only == and != turn it into is null or is not null.
        boolean isNull = "null".equalsIgnoreCase(argument);
        if (RSQLOperators.EQUAL.equals(operator) || RSQLOperators.NOT_EQUAL.equals(operator)) {
            boolean equal = RSQLOperators.EQUAL.equals(operator);
            if (isNull) {
                return String.format("%s is %snull", selector, equal ? "" : "not ");
            }
            if (argument.contains(WILDCARD) && (type == null || type == String.class)) {
                // Example: nome==*SILVA* on a String field binds %SILVA% with like.
                params.put(parameter, argument.replace(WILDCARD, "%"));
                return String.format("%s %slike :%s", selector, equal ? "" : "not ", parameter);
            }
            params.put(parameter, convert(argument, type));
            return String.format("%s %s :%s", selector, equal ? "=" : "<>", parameter);
        }
        // Ordering operators go through sqlOperator, which throws for any other operator.
        params.put(parameter, convert(argument, type));
        return String.format("%s %s :%s", selector, sqlOperator(operator), parameter);
    }

    private static String sqlOperator(ComparisonOperator operator) {
        if (RSQLOperators.GREATER_THAN.equals(operator)) {
            return ">";
        }
        if (RSQLOperators.GREATER_THAN_OR_EQUAL.equals(operator)) {
            return ">=";
        }
        if (RSQLOperators.LESS_THAN.equals(operator)) {
            return "<";
        }
        if (RSQLOperators.LESS_THAN_OR_EQUAL.equals(operator)) {
            return "<=";
        }
        throw new IllegalArgumentException("Operador RSQL não suportado: " + operator);
    }

    /**
     * Type of the (possibly dotted) property of the class, or null when it has no such field.
     */
    private static Class<?> propertyType(Class<?> type, String path) {
        Class<?> current = type;
        // ReflectionUtils.findField also searches superclasses; a collection field yields the
        // collection class, so a path cannot step into its elements.
        for (String part : path.split("\\.")) {
            // A missing segment makes current null, and the next segment returns null at once.
            if (current == null) {
                return null;
            }
            Field field = ReflectionUtils.findField(current, part);
            current = field == null ? null : field.getType();
        }
        return current;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String argument, Class<?> type) {
        if (argument == null || "null".equalsIgnoreCase(argument)) {
            return null;
        }
        String text = argument.trim();
        try {
            if (type == null || type == String.class) {
                // Strings keep the untrimmed argument, while other types are read from the trimmed
                // text.
                return argument;
            }
            if (type == Long.class || type == long.class) {
                return Long.valueOf(text);
            }
            if (type == Integer.class || type == int.class) {
                return Integer.valueOf(text);
            }
            if (type == Short.class || type == short.class) {
                return Short.valueOf(text);
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(text);
            }
            if (type == BigInteger.class) {
                return new BigInteger(text);
            }
            if (type == Double.class || type == double.class) {
                return Double.valueOf(text);
            }
            if (type == Boolean.class || type == boolean.class) {
                // true or S in any case gives S; anything else, including false and 1, gives N.
                return Boolean.parseBoolean(text) || "S".equalsIgnoreCase(text) ? "S" : "N";
            }
            if (type == LocalDate.class || type == java.util.Date.class || type == java.sql.Date.class) {
                // All three date types bind as java.sql.Date, through the same slash and length
                // rules as parseDate.
                return java.sql.Date.valueOf(RsqlArgumentParser.parseDate(text));
            }
            if (type == LocalDateTime.class) {
                // Ten characters or fewer means a date at midnight, as in RsqlArgumentParser.
                LocalDateTime value = text.length() <= 10 ? RsqlArgumentParser.parseDate(text).atStartOfDay()
                        : LocalDateTime.parse(text);
                return java.sql.Timestamp.valueOf(value);
            }
            if (type.isEnum()) {
                Enum<?> constant = RsqlArgumentParser.parseEnum(text, (Class<? extends Enum>) type);
                // Enums with a code bind the code, others their name.
                return constant instanceof EnumConverter ? ((EnumConverter) constant).getValue() : constant.name();
            }
        } catch (RuntimeException e) {
            // Number, date and enum failures all become IllegalArgumentException naming the value
            // and the field type.
            throw new IllegalArgumentException(
                    String.format("Valor inválido para o filtro: '%s' (%s)", argument, type.getSimpleName()), e);
        }
        // Other types, such as UUID, are bound as the raw text.
        return argument;
    }

    /**
     * Whether the parentheses of the query are balanced, ignoring those inside quoted arguments;
     * false also for an unterminated quote. A query joined to a fixed restriction as
     * {@code (restriction) and (query)} must pass this, or a stray {@code )} could close the
     * group early and add an {@code or} outside it.
     */
    public static boolean isParentesesBalanceados(String expressao) {
        int nivel = 0;
        // Holds the open quote character, or 0 outside quotes.
        char aspas = 0;
        for (int i = 0; i < expressao.length(); i++) {
            char c = expressao.charAt(i);
            if (aspas != 0) {
                // Inside quotes a backslash skips the next character, and a quote of the other
                // kind is ordinary text.
                if (c == '\\') {
                    i++;
                } else if (c == aspas) {
                    aspas = 0;
                }
            } else if (c == '\'' || c == '"') {
                aspas = c;
            } else if (c == '(') {
                nivel++;
            } else if (c == ')' && --nivel < 0) {
                return false;
            }
        }
        // Example: (a=='x)') is balanced, since the quoted ) is skipped, while (a==1 fails with
        // nivel 1.
        return nivel == 0 && aspas == 0;
    }

    /**
     * Parses the query; a malformed one is reported as an illegal argument (a bad request).
     */
    static Node parse(String rsql) {
        try {
            // A new parser with the default RSQL operators is built for each call.
            return new RSQLParser().parse(rsql);
        } catch (RSQLParserException e) {
            // The parser's exception is kept as the cause, with the query text in the message.
            throw new IllegalArgumentException("Filtro RSQL inválido: " + rsql, e);
        }
    }
}
