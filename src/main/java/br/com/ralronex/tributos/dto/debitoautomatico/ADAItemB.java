/*
 * Holds one record of type B as a fixed-width 150-column line, whose annotated fields cover
 * contiguous column ranges from 1 to 150. Lombok's @Data generates the accessors, and the
 * unannotated fields carry extra values outside that layout.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemB implements FieldItem {

    @FieldConfig(min = 1, max = 1)
    private String codigoRegistro = "B";                            //Constante "B"

    @FieldConfig(min = 2, max = 26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min = 27, max = 30)
    private String agenciaDebito;

    @FieldConfig(min = 31, max = 44)
    private String identificacaoClienteBanco;

    /**
     * The eight characters of the yyyyMMdd pattern fill columns 45 to 52 exactly.
     */
    @FieldConfig(min = 45, max = 52, dateFormate = "yyyyMMdd")
    private LocalDate dataOpcaoExclusao;

    @FieldConfig(min = 53, max = 149)
    private String reservado;

    @FieldConfig(min = 150, max = 150)
    private Long codigoMovimento;

    private Long formaPagamento;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subdivida;

    private String identificacaoClienteEmpresaNativa;

    /**
     * Starts as TRUE, so each new instance has this flag set until changed.
     */
    private Boolean realizaImportacao = Boolean.TRUE;


}
