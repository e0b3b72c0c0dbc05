/*
 * Mutable holder pairing a limit date, kept as an unparsed String, with a fixed and a percentage
 * amount; Lombok supplies the builder, constructors, accessors and equality.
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
public class DescontoBBPayDTO {
    
    private String dataLimite;
    /**
     * Both amounts are independent fields, and nothing here requires either of them to be set.
     */
    private BigDecimal valorFixo;
    private BigDecimal valorPercentual;
}
