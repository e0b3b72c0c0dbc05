/*
 * Holds the charge amount as a BigDecimal in original, which the request factory fills from the
 * boleto's value.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ValorPixSicrediDTO {

    private BigDecimal original;
}
