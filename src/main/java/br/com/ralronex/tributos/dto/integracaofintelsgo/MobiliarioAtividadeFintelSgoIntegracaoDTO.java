/*
 * Links one economic activity code and its description to a business record, with a text flag for
 * the main activity.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MobiliarioAtividadeFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long atividade;
    private String descAtividade;
    private String atividadePrincipal;

    /**
     * Built from the type, record and activity codes only, so the description and flag never
     * change it.
     */
    public String getId() {
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, atividade);
    }
}
