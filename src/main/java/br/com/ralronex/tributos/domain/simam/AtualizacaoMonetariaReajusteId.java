/*
 * Composite key embedded in an entity; @Data generates the equals and hashCode the key relies on.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoMonetariaReajusteId implements Serializable {

    /**
     * Only this field sets its column name; the other two use default naming.
     */
    @Column(name = "idTceAtualizaMoneCred")
    private Long idAtualizacaoMonetaria;
    private Long idReajuste;
    private Long idDebitoParcelaReceita;

}
