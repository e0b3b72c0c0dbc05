/*
 * Carries the data of one item of a requerimento type: its description, tributo code and
 * description, quantity, unit value, unit of measure, fixed-quantity flag and minimum and maximum
 * values, with Lombok's @Data generating the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.requerimento;

import java.math.BigDecimal;

import lombok.Data;

/**
 * DTO que representa um tipo de requerimento item
 */
@Data
public class TipoRequerimentoItemDTO {
    private Long id;
    private String descricao;
    private String tributo;
    private String descricaoTributo;
    private BigDecimal quantidade;
    private BigDecimal valorUnitario;
    private String unidadeMedida;
    private Boolean quantidadeFixa;
    private BigDecimal valorMinimo;
    private BigDecimal valorMaximo;

    /**
     * Declared explicitly because the other constructors suppress Java's implicit no-argument one,
     * and it leaves every field null for setter-based filling.
     */
    public TipoRequerimentoItemDTO() {}

    /**
     * With this shorter form, unidadeMedida, quantidadeFixa, valorMinimo and valorMaximo stay
     * null.
     */
    public TipoRequerimentoItemDTO(Long id, String descricao, String tributo, String descricaoTributo, BigDecimal quantidade, BigDecimal valorUnitario) {
        this.id = id;
        this.descricao = descricao;
        this.tributo = tributo;
        this.descricaoTributo = descricaoTributo;
        this.quantidade = quantidade;
        this.valorUnitario = valorUnitario;
    }

    public TipoRequerimentoItemDTO(Long id, String descricao, String tributo, String descricaoTributo,
                                   BigDecimal quantidade, BigDecimal valorUnitario, String unidadeMedida,
                                   Boolean quantidadeFixa, BigDecimal valorMinimo, BigDecimal valorMaximo) {
        this.id = id;
        this.descricao = descricao;
        this.tributo = tributo;
        this.descricaoTributo = descricaoTributo;
        this.quantidade = quantidade;
        this.valorUnitario = valorUnitario;
        this.unidadeMedida = unidadeMedida;
        this.quantidadeFixa = quantidadeFixa;
        this.valorMinimo = valorMinimo;
        this.valorMaximo = valorMaximo;
    }
}
