/*
 * Links one CNAE code to a business record, with its description and text values for main,
 * inactive and risk grade.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;

import lombok.Data;

@Data
public class MobiliarioCnaeFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long codigo;
    private String descCnae;
    private String cnaePrincipal;
    private String inativo;
    private String grauRisco;

    /**
     * Keyed by type, record and code, e.g. 2, 15, 4711 gives 2-15-4711, and a null part prints as
     * null.
     */
    public String getId(){
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, codigo);
    }
}
