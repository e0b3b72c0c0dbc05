/*
 * Holds criteria for searching roles: module, description text, roles to leave out and an entity
 * id.
 */
package br.com.ralronex.console.dto;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RoleEntidadeFilterDTO {

    private Modulo modulo;
    private String descricao;
    private List<UUID> rolesToExclude;
    private UUID entidadeId;

    /**
     * Both factories set descricao to an empty string; empty() also leaves modulo and entidadeId
     * null and excludes no roles.
     */
    public static RoleEntidadeFilterDTO empty() {
        return new RoleEntidadeFilterDTO(null, "", Collections.emptyList(), null);
    }

    public static RoleEntidadeFilterDTO of(Modulo modulo, List<UUID> rolesToExclude, UUID entidadeId) {
        return new RoleEntidadeFilterDTO(modulo, "", rolesToExclude, entidadeId);
    }
}
