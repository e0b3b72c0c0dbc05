/*
 * Holds one cancellation record for an installment, as read back in a debit query; valor starts at
 * zero rather than null.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoConsultaCancelamentoPorParcelaDTO {
    private Long exercicio;
    private Long cancelamento;
    private LocalDate dataCancelamento;
    private BigDecimal valor = BigDecimal.ZERO;
    private Long processo;
    private Long exercicioProcesso;
    private String estornado;
    private String usuario;
}
