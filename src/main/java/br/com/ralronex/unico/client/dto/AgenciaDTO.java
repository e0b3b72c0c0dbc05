/*
 * Read by Jackson, which ignores fields not listed here; it can also be built with its builder.
 */
package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bank branch (agência) of the Único registry.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgenciaDTO {

    private Long id;

    /**
     * Kept as text, so any leading zeros are kept.
     */
    private String codigo;

    private String descricao;

    /**
     * The bank is nested as a full object.
     */
    private BancoDTO banco;
}
