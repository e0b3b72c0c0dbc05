/*
 * Lists the rural cadastro facets as field paths with labels, none of them a range facet. Jackson
 * maps each constant to and from its path through getName and fromValue.
 */
package br.com.ralronex.tributos.hibernatesearch.facet;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum FacetCadastroRural implements FacetField {

    /**
     * DISTRITO facets on the path distrito.id, while BAIRRO and LOGRADOURO use top-level Facet
     * fields.
     */
    DISTRITO("distrito.id", "Distrito", Boolean.FALSE),
    SETOR("setor.setor", "Setor", Boolean.FALSE),
    BAIRRO("bairroDescricaoFacet", "Bairro", Boolean.FALSE),
    LOGRADOURO("logradouroDescricaoFacet", "Logradouro", Boolean.FALSE);

    private final String name;
    private final String label;
    private final Boolean isRangeType;

    /**
     * Returns the first constant whose path equals name exactly; any other input throws
     * RecordNotFoundException.
     */
    @JsonCreator
    public static FacetCadastroRural fromValue(String name) {
        return Stream.of(FacetCadastroRural.values())
                .filter(t -> t.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O FacetCadastroRural '%s' não existe.", name)));
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
