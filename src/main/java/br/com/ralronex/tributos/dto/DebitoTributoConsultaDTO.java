/*
 * Carries one tax debt line for a query result, and Lombok generates getters, setters, equals,
 * hashCode and toString from all its fields.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DebitoTributoConsultaDTO {

    private Long id;
    private Long idDebitoTributo;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private String tributo;
    private Long ordem;
    /**
     * The four amounts start at zero, so unset ones read as zero rather than null, though a setter
     * can still store null.
     */
    private BigDecimal valorTributo = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;
    private BigDecimal valorRenuncia = BigDecimal.ZERO;
    private String descTributo;
}
