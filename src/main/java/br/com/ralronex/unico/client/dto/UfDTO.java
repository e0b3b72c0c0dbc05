/*
 * Lombok bean of a federative unit read from JSON; fields the class lacks are ignored rather than
 * failing the read.
 */
package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A federative unit (UF) of the Único registry.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UfDTO {

    private Long id;

    private String sigla;

    private String descricao;
}
