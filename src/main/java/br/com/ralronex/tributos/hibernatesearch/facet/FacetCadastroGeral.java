/*
 * Lists the general-cadastro facets through FacetField; each pairs an index field path with a
 * display label and a range flag. Jackson writes a constant as its field path through getName and
 * reads it back through fromValue. As a result, JSON carries values such as tipoCadastroDescricao
 * rather than constant names.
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
public enum FacetCadastroGeral implements FacetField {

    TIPO_CADASTRO("tipoCadastroDescricao", "Tipo Cadastro", Boolean.FALSE),
    EXCLUSAO_LOGICA("exclusaoLogicaDescricao", "Exclusão Lógica", Boolean.FALSE);

    private final String name;
    private final String label;
    private final Boolean isRangeType;

    /**
     * Scans values() in order. An unknown or null name matches nothing and throws
     * RecordNotFoundException rather than returning null.
     */
    @JsonCreator
    public static FacetCadastroGeral fromValue(String name) {
        return Stream.of(FacetCadastroGeral.values())
                .filter(t -> t.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O FacetCadastroGeral '%s' não existe.", name)));
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
