/*
 * Jackson-mapped holder of one module's setup for one client. The client's identity and flags are
 * copied flat next to the JDBC settings and free-form attributes, and unknown JSON properties are
 * ignored.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The configuration of one module for one client (tenant): its database connection and attributes.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuloConfigDTO {

    private UUID id;

    private Modulo modulo;

    private UUID clienteId;

    private String clienteTenant;

    private String clienteNome;

    private Boolean clienteAtivo;

    private Boolean clienteOnPremise;

    private String jdbcUrl;

    private String username;

    private String password;

    private Integer poolSize;

    /**
     * Empty map after the no-argument constructor; a JSON null or the all-arguments constructor
     * can still leave it null.
     */
    private Map<String, String> attributes = new HashMap<>();
}
