/*
 * Carries the input for generating a cota única for one debt, checked through Bean Validation when
 * the object is validated. Both ids must be present and at least 1, and the due date must be
 * present and not in the past.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import java.io.Serializable;
import java.time.LocalDate;

import javax.validation.constraints.FutureOrPresent;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class GeraCotaUnicaRequestDTO implements Serializable {

    @NotNull(message = "Identificação do débito precisa ser informada")
    @Min(value = 1, message = "Identificação do débito precisa ser um número válido")
    private Long idDebito;

    @NotNull(message = "Identificação da forma de pagamento precisa ser informada")
    @Min(value = 1, message = "Identificação da forma de pagamento precisa ser um número válido")
    private Long idFormaPagamento;

    @NotNull(message = "A data de vencimento precisa ser informada")
    @FutureOrPresent(message = "A data de vencimento não pode ser retroativa.")
    private LocalDate dataVencimento;
    /**
     * The process year, process number and observacao are optional and have no constraints.
     */
    private Long anoProcesso;
    private Long numeroProcesso;
    private String observacao;

}
