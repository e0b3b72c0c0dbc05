/*
 * Wraps a single BigDecimal total; Lombok provides both an empty and an all-argument constructor.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TotalizadorIntegracaoPatrimonialDTO {

    private BigDecimal valorTotal;

}
