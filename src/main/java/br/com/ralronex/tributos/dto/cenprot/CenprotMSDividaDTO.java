/*
 * Mutable holder for one debt entry's identifiers, amounts, flags and dates; Lombok supplies
 * accessors, field-wise equals/hashCode, toString and a builder.
 */
package br.com.ralronex.tributos.dto.cenprot;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class CenprotMSDividaDTO {

    private String especie;
    private String numero;
    private String nossoNumero;
    /**
     * Exact decimal amounts; generated equals uses BigDecimal.equals, so 10.0 and 10.00 differ.
     */
    private BigDecimal valor;
    private BigDecimal saldo;
    private String tipoEndosso;
    private String aceite;
    private String finsFalimentares;
    private String declaracaoPortador;
    /**
     * Dates stay unparsed strings; no format is checked here.
     */
    private String emissao;
    private String vencimento;
    private String pracaManual;
    private String anotacao;

}
