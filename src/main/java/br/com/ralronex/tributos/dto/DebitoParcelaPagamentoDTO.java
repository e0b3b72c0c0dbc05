/*
 * Plain mutable holder of Long identifiers, dates, BigDecimal amounts and a String flag, with no
 * logic of its own.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode and toString; every field starts null until a
 * setter fills it.
 */
@Data
@NoArgsConstructor
public class DebitoParcelaPagamentoDTO {
    private Long pagamento;
    private Long exercicioPagamento;
    private Long lote;
    private Long exercicioLote;
    private Long idBoleto;
    private Long boleto;
    private Long exercicioBoleto;
    private Long sequenciaArquivo;
    private Long lotePref;
    private Long sequenciaPref;
    private LocalDate dataPagamento;
    private LocalDate dataLancamento;
    private LocalDate dataMovimento;
    /**
     * Since generated equals uses BigDecimal.equals, 1.0 and 1.00 compare unequal.
     */
    private BigDecimal valorParcela;
    private BigDecimal valorPago;
    private BigDecimal valorCalculado;
    private BigDecimal valorDevolvido;
    private String estornado;
}
