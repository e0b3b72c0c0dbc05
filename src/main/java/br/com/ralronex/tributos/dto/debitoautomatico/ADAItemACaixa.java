/*
 * Extends the "A" record with columns 99 to 150, giving fixed defaults for the account and both
 * environment flags.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ADAItemACaixa extends ADAItemA {
    @FieldConfig(min = 99, max = 114)
    private String contaCompromisso = "1546006000000028";
    @FieldConfig(min = 115, max = 115)
    private String identificacaoAmbienteCliente = "P";
    @FieldConfig(min = 116, max = 116)
    private String identificacaoAmbienteCaixa = "P";
    @FieldConfig(min = 117, max = 143)
    private String reservado1;
    /**
     * Starts at 0, within a 6-column range (144 to 149) marked for left padding with "0".
     */
    @FieldConfig(min = 144, max = 149, leftPad = true, replace = "0")
    private Long sequencialRegistro = 0L;
    @FieldConfig(min = 150, max = 150)
    private String reservado2;
}
