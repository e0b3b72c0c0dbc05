package br.com.ralronex.tributos.dto.mobile;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One installment of a debt as the mobile app shows it.
 */
@Data
@NoArgsConstructor
public class DebitoParcelaMobileDTO {

    private Long idDebito;

    private Integer parcela;

    private BigDecimal valor;

    private LocalDate vencimento;

}
