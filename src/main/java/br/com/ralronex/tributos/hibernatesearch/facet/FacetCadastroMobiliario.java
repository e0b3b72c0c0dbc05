/*
 * Lists the business cadastro facets, each a field path, a label and a range flag that is FALSE
 * for all five constants. Jackson serializes a constant as its field path and resolves incoming
 * strings through fromValue.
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
public enum FacetCadastroMobiliario implements FacetField {

    /**
     * The constant names and field paths differ here; for example, SIMPLES_NACIONAL maps to
     * superSimples, and JSON uses the path.
     */
    MICRO_EMPRESA("microEmpresa", "Micro Empresa", Boolean.FALSE),
    SIMPLES_NACIONAL("superSimples", "Simples Nacional", Boolean.FALSE),
    PESSOA_MOBILIARIO("pessoaMobiliarioDescricao", "Pessoa Mobiliário", Boolean.FALSE),
    CATEGORIA_MOBILIARIO("categoriaMobiliarioDescricao", "Categoria", Boolean.FALSE),
    CLASSIFICACAO_MOBILIARIO("classificacaoMobiliarioDescricao", "Classificação", Boolean.FALSE);

    private final String name;
    private final String label;
    private final Boolean isRangeType;

    /**
     * fromValue("superSimples") returns SIMPLES_NACIONAL. fromValue("SIMPLES_NACIONAL") throws
     * RecordNotFoundException, because matching is on the path.
     */
    @JsonCreator
    public static FacetCadastroMobiliario fromValue(String name) {
        return Stream.of(FacetCadastroMobiliario.values())
                .filter(t -> t.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O FacetCadastroMobiliario '%s' não existe.", name)));
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
