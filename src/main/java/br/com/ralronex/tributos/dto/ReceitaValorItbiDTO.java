/*
 * Carries a receita with its valor and baseCalculo. The constructor fills all three fields, and
 * Lombok @Data generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ReceitaValorItbiDTO {

    private String receita;
    private BigDecimal valor;
    private BigDecimal baseCalculo;

    public ReceitaValorItbiDTO(final String receita, final BigDecimal valor, final BigDecimal baseCalculo) {
        this.receita = receita;
        this.valor = valor;
        this.baseCalculo = baseCalculo;
    }

}
