/*
 * Immutable tax settings (rebate, discount, interest and fine types with their amounts), assembled
 * through the Lombok builder or the all-arguments constructor; when Jackson writes it, null fields
 * are left out of the JSON, and unknown properties are ignored when reading.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@AllArgsConstructor
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxesQrCodeDelbankDTO {

    private final String rebateType;
    private final BigDecimal rebateAmount;
    private final String discountType;
    /**
     * Discount entries tied to due dates; if left null, the key is omitted from the JSON entirely.
     */
    private final List<DiscountQrCodeDelBankDTO> discountsDueDate;
    private final String interestType;
    private final BigDecimal interestAmount;
    private final String fineType;
    private final BigDecimal fineAmount;

}
