/*
 * Holds the parsed response to a Pix QR code generation call. Lombok generates the accessors and
 * the no-argument constructor that Jackson uses for binding, and unknown JSON fields are ignored
 * instead of failing the parse.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GerarQrCodePixDelBankResponseDTO {
    private String correlationId;
    private String transactionId;
    private BigDecimal amount;
    private BigDecimal originalAmount;
    /**
     * The dates and timestamps stay as raw strings, so their format is not checked while parsing.
     */
    private String dueDate;
    private Long maxDaysOverdue;
    @JsonProperty("taxes")
    private TaxesQrCodeResponseDelbankDTO taxes;
    private String status;
    private Long revision;
    private PayerDelBankDTO payer;
    private AddressDelBankDTO address;
    private String createdAt;
    private String updatedAt;
    private String expiresAt;
    private String payloadPix;
    private String message;
    private List<AdditionalInfoDelBankDTO> additionalInfos;
}
