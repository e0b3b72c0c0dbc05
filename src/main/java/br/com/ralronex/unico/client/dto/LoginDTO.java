/*
 * Mutable Lombok bean of login credentials, made by its builder or either constructor.
 */
package br.com.ralronex.unico.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Credentials sent to the Único authentication endpoint.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LoginDTO {

    private String username;

    private String password;

    /**
     * A primitive, so it reads false when never set and can't be null.
     */
    private boolean rememberMe;
}
