/*
 * Lays out the fields of record type "A" as column ranges in FieldConfig, running contiguously
 * from position 1 to 98. Subclasses add positions 99 onward to complete the record.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemA implements FieldItem {
    /**
     * Defaults to "A", filling the single column of position 1.
     */
    @FieldConfig(min = 1, max = 1)
    private String codigoRegistro = "A";
    @FieldConfig(min = 2, max = 2)
    private Long codigoRemessa;
    @FieldConfig(min = 3, max = 22)
    private String codigoConvenio;
    @FieldConfig(min = 23, max = 42)
    private String nomeEmpresa;
    @FieldConfig(min = 43, max = 45, leftPad = true, replace = "0")
    private Long codigoBanco;
    @FieldConfig(min = 46, max = 65)
    private String nomeBanco;
    /**
     * The pattern yyyyMMdd gives 8 characters, which matches the 8-column range from 66 to 73.
     */
    @FieldConfig(min = 66, max = 73, dateFormate = "yyyyMMdd")
    private LocalDate dataGeracao;
    /**
     * This range spans 6 columns (74 to 79) and is marked for left padding with "0".
     */
    @FieldConfig(min = 74, max = 79, leftPad = true, replace = "0")
    private Long nsa;
    @FieldConfig(min = 80, max = 81, leftPad = true, replace = "0")
    private Long versaoLayout;
    @FieldConfig(min = 82, max = 98)
    private String identificacaoServico;
}
