/*
 * Contract that turns a due date and payment date into a Long period count.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.juros;

import java.time.LocalDate;

public interface CalculoJuros {
    Long calculaAliquota(LocalDate dataVencimento, LocalDate dataPagamento, Boolean parcelado, Boolean calcularJurosMoraNoMesmoMesVencimento);
}
