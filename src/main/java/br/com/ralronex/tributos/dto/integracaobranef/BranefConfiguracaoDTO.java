package br.com.ralronex.tributos.dto.integracaobranef;

import lombok.Data;
import lombok.ToString;

@Data
public class BranefConfiguracaoDTO {

    private Long entidade;
    private String urlBase;
    private String login;
    // kept out of toString so the password is not logged
    @ToString.Exclude
    private String senha;
    /**
     * Boxed Integer, so it may be unset, unlike the record's int.
     */
    private Integer maxTentativasWebhook;
}
