/*
 * Four-part key made of the collection record id, the refund id, and item and debit sequence
 * numbers.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class ArrecadacaoCreditoDevolucaoId implements Serializable {

    private Long idTceArrTipoCredito;
    private Long idDevolucaoCredito;
    private Long sequenciaItem;
    private Long sequenciaDebito;

}
