/*
 * Carries one frontage of a property record, pairing street and street-segment codes and
 * descriptions with a frontage size, with Lombok generating accessors and equality.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioTestadaFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long codTestada;
    private String principal;
    private String tipoLogradouro;
    private Long logCod;
    private String logDescr;
    private Long logTrechoCod;
    private String logTrechoDescr;
    private BigDecimal tamanhoTestada;

    /**
     * Uses only the three key fields, so frontages that differ only in street or size share an id,
     * e.g. 1, 200, 3 gives 1-200-3.
     */
    public String getId(){
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, codTestada);
    }
}
