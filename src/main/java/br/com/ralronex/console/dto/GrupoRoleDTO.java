/*
 * Jackson-mapped holder linking one group and one module to the roles it holds there.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The roles a console group holds in one module.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrupoRoleDTO {

    private UUID grupoId;

    private Modulo modulo;

    /**
     * Empty set after the no-argument constructor; the all-arguments constructor stores whatever
     * set it is given, null included.
     */
    private Set<RoleDTO> roles = new HashSet<>();
}
