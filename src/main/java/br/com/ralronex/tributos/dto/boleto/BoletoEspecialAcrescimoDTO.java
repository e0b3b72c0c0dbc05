/*
 * Request body for computing surcharges on a special boleto: the boleto data plus a required
 * reference date no later than today.
 */
package br.com.ralronex.tributos.dto.boleto;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PastOrPresent;

import lombok.Data;

@Data
public class BoletoEspecialAcrescimoDTO {

    @NotNull
    @PastOrPresent(message = "A data de referência para o cálculo do acréscimo deve ser menor ou igual a data atual")
    private LocalDate dataReferencia;

    @NotNull
    private BoletoEspecialDTO dadosBoleto;

}
