/*
 * Holds one question-and-answer entry of a land record, with Lombok generating accessors, equality
 * and text output from the four fields.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ImobiliarioTerrenoFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String campo;
    private String resposta;

    /**
     * Joins all four fields with hyphens, and a null field prints as null, so 1, 200, null, S
     * gives 1-200-null-S.
     */
    public String getId(){
        return String.format("%s-%s-%s-%s", tipoCadastro, cadastroGeral, campo, resposta);
    }
}
