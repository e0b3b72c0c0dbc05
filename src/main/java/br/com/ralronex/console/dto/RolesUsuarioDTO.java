/*
 * Holds a user's roles, administrator flag and named permission toggles, read from JSON that may
 * carry extra fields.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RolesUsuarioDTO {

    /**
     * Collections start empty and administrador starts false, so a freshly constructed instance
     * has no null fields.
     */
    private Set<RoleDTO> clientRoles = new HashSet<>();

    @Deprecated(since = "2.7.36-jdk21", forRemoval = true)
    private Set<RoleDTO> realmRoles = new HashSet<>();

    private Boolean administrador = Boolean.FALSE;

    private Map<String, Boolean> permissionToggles = new HashMap<>();
}
