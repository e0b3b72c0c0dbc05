/*
 * Mutable value holder that can be built with the Lombok builder, the all-arguments constructor or
 * setters; equals and hashCode compare all three fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Getter
@Setter
@AllArgsConstructor
@Builder
public class DebitoGuiaCartaoBBPayDTO {

    private String codigoBarra;
    /**
     * The Lombok equals compares this field with BigDecimal.equals, which counts scale, so 10.0
     * and 10.00 make two objects unequal.
     */
    private BigDecimal valor;
    private String descricao;
}
