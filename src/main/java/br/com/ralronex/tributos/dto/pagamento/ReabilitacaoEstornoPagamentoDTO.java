/*
 * Lombok bean pairing a date with a free-text reason, with no validation.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ReabilitacaoEstornoPagamentoDTO {
    private LocalDate data;
    private String motivo;
}
