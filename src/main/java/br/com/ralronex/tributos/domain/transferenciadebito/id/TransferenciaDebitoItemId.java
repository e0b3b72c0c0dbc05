/*
 * Composite key of three Long ids for embedding in a JPA entity. Lombok @Data makes equals and
 * hashCode cover all three fields, so two keys match only when every id agrees.
 */
package br.com.ralronex.tributos.domain.transferenciadebito.id;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@NoArgsConstructor
@Data
public class TransferenciaDebitoItemId implements Serializable {

    private Long idTransferencia;
    private Long idDebitoOrigem;
    private Long idDebitoDestino;

    /**
     * Fills a no-arg instance through setters and stores each argument as given, so a null stays
     * null.
     */
    public static TransferenciaDebitoItemId from(final Long idTransferencia, final Long idDebitoOrigem, final Long idDebitoDestino) {
        TransferenciaDebitoItemId id = new TransferenciaDebitoItemId();
        id.setIdTransferencia(idTransferencia);
        id.setIdDebitoOrigem(idDebitoOrigem);
        id.setIdDebitoDestino(idDebitoDestino);

        return id;
    }
}
