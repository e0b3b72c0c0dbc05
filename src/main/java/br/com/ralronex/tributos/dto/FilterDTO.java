/*
 * Parses a filter string into a single value or, for digits-dash-digits input, into a start value
 * and an end value.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class FilterDTO {
    private String value;
    private String finalValue;
    private Boolean isBetween;

    public static FilterDTO of(String filter) {
        final FilterDTO filterDTO = new FilterDTO();
        // Only strings like "10-20" match, so negative or spaced ranges stay single values, with
        // finalValue left null.
        final Boolean isBetween = filter.matches("^\\d+-\\d+$");
        filterDTO.setIsBetween(isBetween);
        filterDTO.setValue(filter);

        if (isBetween) {
            final String[] filters = filter.split("-");
            filterDTO.setValue(filters[0]);
            filterDTO.setFinalValue(filters[1]);
        }

        return filterDTO;
    }
}
