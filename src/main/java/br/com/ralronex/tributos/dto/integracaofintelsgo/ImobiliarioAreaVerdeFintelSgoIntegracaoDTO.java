/*
 * Carries one green-area entry of a registration, with its area, abbreviation and type, keyed by
 * registration type, number and sequence.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioAreaVerdeFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long sequencia;

    private BigDecimal area;

    private String sigla;

    private String tipo;

    /**
     * Joins the three key fields with hyphens, so 1, 500 and 2 give "1-500-2".
     */
    public String getId() {
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, sequencia);
    }
}
