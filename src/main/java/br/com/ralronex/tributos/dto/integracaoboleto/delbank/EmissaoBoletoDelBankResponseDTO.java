/*
 * Holds a boleto issuance response read from or written to JSON through Jackson, with nested
 * payer, beneficiary, payment and additional-info objects. Unknown JSON fields are ignored on
 * input, and null fields are left out on output. Lombok generates the accessors and both
 * constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EmissaoBoletoDelBankResponseDTO {

    private String type;
    private String correlationId;
    /**
     * A boxed type, so an absent amount stays null and is omitted on serialization.
     */
    private Double amount;
    private String walletNumber;
    private String yourNumber;
    private String ourNumber;
    private LocalDateTime dueDate;

    /**
     * The explicit name matches the field name, so the same JSON key binds either way.
     */
    @JsonProperty("qrCode")
    private String qrCode;
    private String qrCodeImageBase64;

    @JsonProperty("barCode")
    private String barCode;

    @JsonProperty("digitableLine")
    private String digitableLine;

    private PayerDelBankDTO payer;
    private BeneficiaryResponseDelBankDTO beneficiary;
    private FinalBeneficiaryDelBankDTO finalBeneficiary;
    private String status;
    /**
     * Stays null rather than empty when the response has no payments array.
     */
    private List<PaymentDelBankResponseDTO> payments;
    private List<AdditionalInfoDelBankDTO> additionalInfo;
    private LocalDateTime updatedAt;
    private LocalDateTime createdAt;
}
