package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The late interest (juros) of a Delbank boleto: type (Fixed, Percentage or ISENTO), start date and amount.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LatePaymentDelBankDTO {

    private String type;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate date;

    private BigDecimal amount;

}
