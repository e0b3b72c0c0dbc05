/*
 * Immutable holder of one debit's paid amount, interest, fine and correction plus its payment
 * situation; @NonFinal leaves the class open to subclassing.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;

import java.math.BigDecimal;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class PagamentoDebitoAgregadoBranefDTO {

    Long idDebito;
    BigDecimal valorPago;
    BigDecimal juros;
    BigDecimal multa;
    BigDecimal correcao;
    SituacaoPagamentoDebitoEnum situacaoPagamento;

}
