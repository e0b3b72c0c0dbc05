package br.com.ralronex.gateway.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tenant (client municipality) as the gateway API returns it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tenant {

    private UUID id;

    private String identificador;

    private String nome;

    private Boolean ativo;
}
