/*
 * Read by Jackson, which ignores any extra fields; it can also be built with the builder.
 */
package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A city of the Único registry.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CidadeDTO {

    private Long id;

    private String descricao;

    /**
     * The state is nested as an object; BairroDTO and EnderecoDTO both nest this city.
     */
    private UfDTO uf;
}
