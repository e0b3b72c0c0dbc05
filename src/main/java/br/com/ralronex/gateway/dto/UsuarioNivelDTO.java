/*
 * Holds a user's level number, its description and a list of level names.
 */
package br.com.ralronex.gateway.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UsuarioNivelDTO {
    private Long nivel;
    private String descricao;
    private List<String> niveis = new ArrayList<>();

    /**
     * Level 3 with description "Admin" gives "Nível 3 - Admin"; a null field prints as "null".
     */
    public String getDescricaoCompleta() {
        return String.format("Nível %d - %s", nivel, descricao);
    }
}
