/*
 * Carries one segment row keyed by tipoCadastro, cadastroGeral and sequencia, with Lombok
 * generating accessors and equality.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioSegmentoFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long sequencia;

    private String tipoSegmento;

    private BigDecimal areaConstruida;

    private String principal;

    private String campo;

    private String resposta;

    private String situacaoSegmento;

    /**
     * Formats the key as "tipoCadastro-cadastroGeral-sequencia", for example "1-250-3". Null parts
     * print as "null".
     */
    public String getId() {
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, sequencia);
    }
}
