/*
 * Holds one fixed-width record spanning columns 1 to 150, each field tied by FieldConfig to an
 * adjacent, non-overlapping range and typed as String, Long or BigDecimal; @Data generates
 * accessors and equality.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ADAItemK implements FieldItem {

    @FieldConfig(min=1,max=1)
    private String codigoRegistro;

    @FieldConfig(min=2,max=26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min=27,max=30)
    private String agenciaDebito;

    @FieldConfig(min=31,max=44)
    private String identificacaoClienteBanco;

    @FieldConfig(min=45,max=46)
    private Long tipoTratamento;

    @FieldConfig(min=47,max=61)
    private BigDecimal valorParaDebitar;

    @FieldConfig(min=62,max=65)
    private String codigoReceita;

    @FieldConfig(min=66,max=66)
    private Long tipoIdentificacao;

    /**
     * Fifteen columns hold at most 999999999999999, well inside a Long, whose maximum has nineteen
     * digits.
     */
    @FieldConfig(min=67,max=81)
    private Long identificacao;

    @FieldConfig(min=82, max = 150)
    private String reservado;
}
