/*
 * Turns a map of filter names to raw values into one native SQL condition string by joining the
 * per-field fragments from MultiValueFilter with AND. A subclass supplies the name-to-column
 * mapping through getMappedFields, which is reloaded on every build. Callers may switch to a
 * separate mandatory-field map with withMandatoryFields and useMandatoryFields, and may ask for
 * that map to be cleared after one build.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.val;

import org.apache.commons.lang3.StringUtils;

@Data
public abstract class FiltroMultiValueBase {

    private Map<String, String> fields = new HashMap<>();
    private Map<String, String> mandatoryFields = new HashMap<>();
    private Map<String, String> mappedFields;
    private boolean useMandatoryFields = false;
    private boolean forgetMandatoryFieldsAfterUse = false;

    /**
     * Order matters: the mapping must be loaded before validation, because the non-mapped check
     * reads it. The mandatory map, if chosen, is cleared only after a build that did not throw.
     */
    public String buildFiltersForNativeSQL() {

        loadMappedFields();

        validateUsesMandatoryFields();

        val fields = useMandatoryFields ? getMandatoryFields() : this.fields;

        val response = buildWhereFiltersForNativeSQLByFields(fields);

        // The flag is never reset, so once it is set, every later successful build also clears the
        // mandatory map and falls back to the regular fields.
        if (forgetMandatoryFieldsAfterUse) {
            forgetMandatoryFields();
        }

        return response;
    }

    public FiltroMultiValueBase useMandatoryFields() {
        this.useMandatoryFields = true;
        return this;
    }

    public void forgetMandatoryFields() {
        this.useMandatoryFields = false;
        // Sets an immutable empty map, so if useMandatoryFields is switched back on, the next
        // build throws until withMandatoryFields supplies a new map.
        this.mandatoryFields = Map.of();
    }

    public void forgetMandatoryFieldsAfterUse() {
        forgetMandatoryFieldsAfterUse = true;
    }

    public FiltroMultiValueBase withMandatoryFields(Map<String, String> mandatoryFields) {
        this.mandatoryFields = mandatoryFields;
        return this;
    }

    private void validateUsesMandatoryFields() {
        if (useMandatoryFields && mandatoryFields.isEmpty()) {
            throw FiltroMultiValueBaseException.mandatoryFieldsIsEmpty();
        }
    }

    /**
     * Any unmapped key aborts the whole build. Fragments that come back empty are dropped, so
     * fragments A, empty and B give "A AND B", and an empty map or all-empty fragments give an
     * empty string.
     */
    private String buildWhereFiltersForNativeSQLByFields(Map<String, String> fields) {
        validateNonMappedFields(fields);

        return fields.entrySet()
                .stream()
                .map(this::generateFilters)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(" AND "));
    }

    private String generateFilters(Map.Entry<String, String> entry) {
        return MultiValueFilter.generateFilters(entry.getValue(), getMappedFieldValue(entry.getKey()));
    }

    private void validateNonMappedFields(Map<String, String> input) {

        var nonImplementedFields =
                input
                        .keySet()
                        .stream()
                        .filter(this::isANonImplementedField)
                        .collect(Collectors.toList());

        if (!nonImplementedFields.isEmpty()) {
            var message = String.join(", ", nonImplementedFields);
            throw FiltroMultiValueBaseException.nonMappedFilters(message);
        }
    }

    private boolean isImplementedField(String field) {
        return mappedFields.containsKey(field);
    }

    private boolean isANonImplementedField(String field) {
        return !isImplementedField(field);
    }

    private String getMappedFieldValue(String field) {
        return mappedFields.get(field);
    }

    /**
     * Replaces any value set through the Lombok-generated setter with the subclass mapping on each
     * build.
     */
    private void loadMappedFields() {
        mappedFields = getMappedFields();
    }

    protected abstract Map<String, String> getMappedFields();

    /**
     * Unchecked, so callers of buildFiltersForNativeSQL need not declare it; the two static
     * factories build its only messages.
     */
    private static class FiltroMultiValueBaseException extends RuntimeException {

        private static final String NON_MAPPED_FILTER_TEMPLATE = "Campos n\u00e3o implementado para filtros: %s";
        private static final String MANDATORY_FIELDS_IS_REQUIRED = "N\u00e3o encontrado campos priorit\u00e1rios para uso";

        public FiltroMultiValueBaseException(String message) {
            super(message);
        }

        public static FiltroMultiValueBaseException nonMappedFilters(String filters) {
            return new FiltroMultiValueBaseException(String.format(NON_MAPPED_FILTER_TEMPLATE, filters));
        }

        public static FiltroMultiValueBaseException mandatoryFieldsIsEmpty() {
            return new FiltroMultiValueBaseException(MANDATORY_FIELDS_IS_REQUIRED);
        }
    }
}
