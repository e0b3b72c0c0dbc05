package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An installment of a reversed installment plan that had been paid, as printed in the rescission term.
 */
@Data
@NoArgsConstructor
public class EstornoParcelamentoDebitoParcelaPagoDTO {

    private Long idDebito;
    private Long parcela;
    private LocalDate dataVencimento;
    private LocalDate dataPagamento;
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorPago = BigDecimal.ZERO;

}
