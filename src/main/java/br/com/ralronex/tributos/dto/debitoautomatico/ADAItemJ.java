/*
 * Maps a 150-column fixed-width record onto fields declared as String, Long, BigDecimal or
 * LocalDate, each placed by FieldConfig in adjacent ranges; @Data generates accessors and
 * equality.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ADAItemJ implements FieldItem {

    @FieldConfig(min=1,max=1)
    private String codigoRegistro;

    @FieldConfig(min=2,max=7)
    private Long nsaProcessado;

    /**
     * The yyyyMMdd pattern is eight characters, matching columns 8 to 15 exactly, as columns 39 to
     * 46 do below.
     */
    @FieldConfig(min=8,max=15, dateFormate = "yyyyMMdd")
    private LocalDate dataGeracaoArquivo;

    @FieldConfig(min=16,max=21)
    private Long totalRegistrosProcessados;

    @FieldConfig(min=22,max=38)
    private BigDecimal valorArquivoProcessado;

    @FieldConfig(min=39,max=46, dateFormate = "yyyyMMdd")
    private LocalDate dataProcessamentoArquivo;

    @FieldConfig(min=47, max=150)
    private String reservado;

}
