/*
 * Maps a payment response whose proof nests the payer account; unknown JSON fields are skipped.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.ZonedDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDelBankResponseDTO {
    private String endToEndId;
    private String correlationId;
    /**
     * A Double, unlike the BigDecimal amounts in the QR code response, so it is subject to binary
     * floating-point rounding.
     */
    private Double amount;
    private ZonedDateTime createdAt;
    private PayerProofDelBankDTO proof;
}
