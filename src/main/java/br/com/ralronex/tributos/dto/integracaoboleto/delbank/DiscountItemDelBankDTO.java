package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One discount of a Delbank boleto: the amount (value or percentage) granted until the date.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiscountItemDelBankDTO {

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate date;

    private BigDecimal amount;

}
