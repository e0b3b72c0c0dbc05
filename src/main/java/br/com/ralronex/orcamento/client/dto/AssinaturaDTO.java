/*
 * Holds one signature line (person, role, formatted document and a map of unit signature types),
 * with full setters for Jackson and a builder for code. Instances sort by role description.
 */
package br.com.ralronex.orcamento.client.dto;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AssinaturaDTO implements Comparable<AssinaturaDTO> {

    private Long id;

    private CargoDTO cargo;

    private String descricaoCargo;

    private String nomePessoa;

    private String documentoFormatted;

    private Map<String, String> tiposUnidadeAssinatura = new HashMap<String, String>();
    
    /**
     * Exposes nomePessoa under a second property name, pessoa, for callers and serializers that
     * read getters.
     */
    public String getPessoa() {
    	return nomePessoa;
    }

    /**
     * Jackson creates an empty instance here and then fills it through the setters Lombok
     * generates.
     */
    @JsonCreator
    public static AssinaturaDTO create() {
        return AssinaturaDTO.builder().build();
    }

    @Override
    public int compareTo(AssinaturaDTO assinatura) {
        // Uses plain String order, so it is case-sensitive; descricaoCargo must be non-null on
        // this object.
        return this.descricaoCargo.compareTo(assinatura.getDescricaoCargo());
    }
}
