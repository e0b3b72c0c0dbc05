/*
 * Pairs a facet name with its chosen value, with Lombok accessors and both constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SelectedFacetDTO {
    private String facetName;
    private String facetValue;
}
