/*
 * Carries the search input: a required text plus the facet selections that getFacetValue searches
 * by name.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CadastroGeralSearchParamsDTO {

  @NotNull
  private String search;
  private List<SelectedFacetDTO> facets = new ArrayList<>();

  /**
   * Returns the value of the first selection whose name matches, or empty if none matches.
   * facetName must not be null.
   */
  public Optional<String> getFacetValue(String facetName) {
    return facets
            .stream()
            .filter(facet -> facetName.equals(facet.getFacetName()))
            .map(SelectedFacetDTO::getFacetValue)
            .findFirst();
  }
}
