/*
 * Read by Jackson, which skips fields the registry adds beyond these three; also built with its
 * builder.
 */
package br.com.ralronex.unico.client.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entity (public body) of the Único registry.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntidadeDTO {

    private Long id;

    private String nome;

    /**
     * Kept as plain text.
     */
    private String cnpj;
}
