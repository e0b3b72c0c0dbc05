/*
 * Holds one record of type C in the same contiguous 150-column layout, with columns 45 to 124
 * split into two 40-column text fields. Every field is annotated, and @Data generates accessors.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import lombok.Data;

@Data
public class ADAItemC implements FieldItem {

    @FieldConfig(min = 1, max = 1)
    private String codigoRegistro = "C";                            //Constante "C"

    @FieldConfig(min = 2, max = 26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min = 27, max = 30)
    private String agenciaDebito;

    @FieldConfig(min = 31, max = 44)
    private String identificacaoClienteBanco;

    @FieldConfig(min = 45, max = 84)
    private String ocorrencia1;

    @FieldConfig(min = 85, max = 124)
    private String ocorrencia2;

    /**
     * Columns 125 to 149 are 25 wide, filling the gap before the one-column code at 150.
     */
    @FieldConfig(min = 125, max = 149)
    private String reservado;

    @FieldConfig(min = 150, max = 150)
    private Long codigoMovimento;

}
