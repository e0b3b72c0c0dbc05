/*
 * Holds the field criteria and selected facets of an advanced search; both lists start empty
 * rather than null.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AdvancedSearchParamsDTO {
	
	private List<AdvancedSearchItemDTO> fields = new ArrayList<>();
	
	private List<SelectedFacetDTO> facets = new ArrayList<>();

}
