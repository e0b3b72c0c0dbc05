/*
 * Holds three identifiers relating a reversal to origin and destination debts.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class EstornoParcelamentoDebitoOrigemDTO {

    Long idEstornoParcelamento;
    Long idDebitoOrigem;
    Long idDebitoDestino;

}
