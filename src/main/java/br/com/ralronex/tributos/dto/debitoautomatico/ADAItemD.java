/*
 * Models a D record as typed fields whose FieldConfig bounds cover 1 to 150 without gaps or
 * overlaps. Lombok @Data generates accessors, equals, hashCode and toString, and FieldItem lets it
 * pass wherever other item types go.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import lombok.Data;

@Data
public class ADAItemD implements FieldItem {

    /**
     * Preset so that a new instance already carries its record code.
     */
    @FieldConfig(min = 1, max = 1)
    private String codigoRegistro = "D";

    @FieldConfig(min = 2, max = 26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min = 27, max = 30)
    private String agenciaDebito;

    @FieldConfig(min = 31, max = 44)
    private String identificacaoClienteBanco;

    @FieldConfig(min = 45, max = 69)
    private String identificacaoClienteEmpresaAtual;

    @FieldConfig(min = 70, max = 129)
    private String ocorrencia;

    @FieldConfig(min = 130, max = 149)
    private String reservado;

    @FieldConfig(min = 150, max = 150)
    private Long codigoMovimento;

}
