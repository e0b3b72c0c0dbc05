/*
 * Mutable form of the same tax settings, with a no-argument constructor and setters so Jackson can
 * fill it field by field from a response; properties not declared here are skipped instead of
 * failing, and null fields are omitted if it is serialized again.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxesQrCodeResponseDelbankDTO {

    private String rebateType;
    private BigDecimal rebateAmount;
    private String discountType;
    /**
     * Sets the JSON key for this list explicitly to discountsDueDate.
     */
    @JsonProperty("discountsDueDate")
    private List<DiscountQrCodeDelBankDTO> discountsDueDate;
    private String interestType;
    private BigDecimal interestAmount;
    private String fineType;
    private BigDecimal fineAmount;

}
