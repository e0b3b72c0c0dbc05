/*
 * Describes a discount as an amount tied to a due date, in a Lombok bean that Jackson reads and
 * writes while ignoring unknown properties.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscountQrCodeDelBankDTO {

    /**
     * The date travels as a dash-separated text of four-digit year, then two-digit month and day,
     * so input in another layout fails to deserialize.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dueDate;
    private BigDecimal amount;

}
