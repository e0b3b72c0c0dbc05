/*
 * Holds one boleto's identifiers, dates and amounts as a Lombok bean with generated accessors,
 * equals, hashCode and toString. Bean Validation rejects it only when id, entidade,
 * exercicioBoleto or boleto is null.
 */
package br.com.ralronex.tributos.dto.cancelamentoboleto;

import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CancelamentoBoletoDTO {

    @NotNull
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicioBoleto;

    @NotNull
    private Long boleto;

    private String nossoNumero;

    private TipoBloqueto tipoBoleto;

    private Long idPessoa;

    private String nome;

    private LocalDate dataEmissao;

    private LocalDate dataVencimento;

    private LocalDate dataLimitePagamento;

    /**
     * Starts as false, so an unset instance reads as unpaid rather than null.
     */
    private Boolean pago = Boolean.FALSE;

    private String codigoBarras;

    /**
     * Each amount starts at zero, so sums need no null check unless a setter assigns null.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private ModeloBoleto modeloBoleto;

}
