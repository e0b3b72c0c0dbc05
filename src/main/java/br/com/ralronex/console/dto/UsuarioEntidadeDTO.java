/*
 * Jackson-mapped holder of one entity a user can reach, ignoring unknown JSON properties.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entity a console user has access to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsuarioEntidadeDTO {

    private UUID id;

    private String nome;

    /**
     * Boxed, so it is null when the JSON omits it.
     */
    private Boolean principal;
}
