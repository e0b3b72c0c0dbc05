package br.com.ralronex.core.rsql.extractor;

/**
 * One comparison found for a field in an RSQL query: the operator in RSQL form (such as
 * {@code ==}, {@code !=}, {@code =ge=}) and the argument as written; several arguments (as in
 * {@code =in=}) are joined with commas.
 */
public class AttributeGetterResult {

    private final String field;

    private final String operator;

    private final String value;

    public AttributeGetterResult(String field, String operator, String value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return field + operator + value;
    }
}
