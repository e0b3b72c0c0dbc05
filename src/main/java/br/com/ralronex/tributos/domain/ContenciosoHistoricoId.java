/*
 * Embeddable two-part key for a history entry, made of the contentious case id and a sequence
 * number within that case. The of factory builds one in a single call.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class ContenciosoHistoricoId implements Serializable {

    private Long idContencioso;

    private Long sequencia;

    public static ContenciosoHistoricoId of(Long idContencioso, Long sequencia) {
        final ContenciosoHistoricoId id = new ContenciosoHistoricoId();
        id.setIdContencioso(idContencioso);
        id.setSequencia(sequencia);
        return id;
    }
}
