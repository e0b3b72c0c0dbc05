/*
 * Groups Hibernate Search facets under one label. The of method takes the label from a FacetField
 * and wraps each Facet as a FacetValorDTO, passing along the field's range flag, so every value in
 * the category shares it.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.hibernatesearch.facet.FacetField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.hibernate.search.query.facet.Facet;

@Data
public class FacetCategoriaDTO {

    private String label;

    /**
     * The list starts empty, so a no-arg instance never has a null list. The two-argument
     * constructor replaces it with the given list as-is.
     */
    private List<FacetValorDTO> facetValores = new ArrayList<>();

    public FacetCategoriaDTO() {
    }

    public FacetCategoriaDTO(String label, List<FacetValorDTO> facetValores) {
        this.label = label;
        this.facetValores = facetValores;
    }

    public static FacetCategoriaDTO of(FacetField facetField, List<Facet> facets) {
        final List<FacetValorDTO> facetValores = geraListFacetValorDTO(facetField, facets);

        return new FacetCategoriaDTO(
            facetField.getLabel(), facetValores
        );
    }

    private static List<FacetValorDTO> geraListFacetValorDTO(FacetField facetField, List<Facet> facets) {
        return facets.stream()
            .map(facetGerado -> new FacetValorDTO(
                facetGerado,
                facetField.getIsRangeType()
            ))
            .collect(Collectors.toList());
    }

}
