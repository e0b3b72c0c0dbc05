/*
 * Composite key of three Long identifiers; Lombok @Data supplies equals and hashCode over all
 * three values.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class AtualizacaoMonetariaApropriacaoDAId implements Serializable {

    private Long idTceAtualizamoneCredDA;

    private Long idMovimentacaoSequencia;

    private Long idDebitoParcelaReceita;

}
