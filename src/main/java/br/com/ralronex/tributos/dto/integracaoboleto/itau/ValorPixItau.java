/*
 * Wraps the charge amount as original, the value object nested in the QR code request.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ValorPixItau {
    private BigDecimal original;
}
