/*
 * Holds a login and senha pair; Lombok's @Data generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefAutenticacaoRequestDTO {
    private String login;
    private String senha;

    /**
     * Stores both arguments as given, nulls included, without any checks.
     */
    public static BranefAutenticacaoRequestDTO of(String login, String senha) {
        BranefAutenticacaoRequestDTO dto = new BranefAutenticacaoRequestDTO();
        dto.setLogin(login);
        dto.setSenha(senha);
        return dto;
    }
}
