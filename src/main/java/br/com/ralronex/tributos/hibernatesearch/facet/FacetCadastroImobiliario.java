/*
 * Lists the real-estate cadastro facets, mixing term facets with two range facets. Each constant's
 * name is an index field path, some of them dotted into a nested object. Jackson serializes a
 * constant as that path and resolves it back through fromValue.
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
public enum FacetCadastroImobiliario implements FacetField {

    /**
     * Dotted names such as setorLocalizacao.setor are paths into a nested object, so renaming that
     * object's field changes the facet path.
     */
    SETOR("setorLocalizacao.setor", "Setor", Boolean.FALSE),
    QUADRA("quadraLocalizacao.quadra", "Quadra", Boolean.FALSE),
    LOTEAMENTO("loteamento.loteamentoDescricao", "Loteamento", Boolean.FALSE),
    /**
     * AREA_LOTE and AREA_CONSTRUIDA are the only constants here with isRangeType TRUE.
     */
    AREA_LOTE("areaLote", "Área Lote", Boolean.TRUE),
    AREA_CONSTRUIDA("areaTotalConstruida", "Área Construída", Boolean.TRUE),
    TIPO_LOTE("tipoLoteDescricao", "Tipo Lote", Boolean.FALSE),
    TIPO_IMOVEL("tipoImovelDescricao", "Tipo Imóvel", Boolean.FALSE),
    BAIRRO("bairro.bairroDescricaoFacet", "Bairro", Boolean.FALSE),
    SITUACAO("situacaoDescricao", "Situação", Boolean.FALSE);

    private final String name;
    private final String label;
    private final Boolean isRangeType;

    /**
     * Compares the given string with each path, case-sensitively. fromValue("areaLote") returns
     * AREA_LOTE, while "AREA_LOTE" throws RecordNotFoundException.
     */
    @JsonCreator
    public static FacetCadastroImobiliario fromValue(String name) {
        return Stream.of(FacetCadastroImobiliario.values())
                .filter(t -> t.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O FacetCadastroImobiliario '%s' não existe.", name)));
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
