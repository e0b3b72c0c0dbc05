/*
 * Models an E record as typed fields with FieldConfig bounds, including a due date in yyyyMMdd and
 * an amount left-padded with zeros. Its bounds leave 70 to 149 unassigned, and ADAItemECaixa fills
 * that span.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemE implements FieldItem {

    @FieldConfig(min = 1, max = 1)
    private String codigoRegistro = "E";

    @FieldConfig(min = 2, max = 26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min = 27, max = 30)
    private String agenciaDebito;

    @FieldConfig(min = 31, max = 44)
    private String identificacaoClienteBanco;

    /**
     * The eight-character pattern matches the eight-position span from 45 to 52.
     */
    @FieldConfig(min = 45, max = 52, dateFormate = "yyyyMMdd")
    private LocalDate dataVencimento;

    @FieldConfig(min = 53, max = 67, leftPad = true, replace = "0")
    private BigDecimal valorDebito;

    @FieldConfig(min = 68, max = 69)
    private String codigoMoeda;

    @FieldConfig(min = 150, max = 150)
    private Long codigoMovimento;

}
