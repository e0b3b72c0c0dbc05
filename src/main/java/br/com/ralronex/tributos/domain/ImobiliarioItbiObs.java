/*
 * JPA entity holding one note of up to 2000 characters under the composite key
 * ImobiliarioItbiObsId. Equality and hash code come from that key alone, so two notes with the
 * same key compare equal whatever their text.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Note (observação) of an ITBI, numbered within it.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBIMOBILIARIOITBIOBS")
public class ImobiliarioItbiObs implements EloEntity<ImobiliarioItbiObsId>, Serializable {

    /**
     * The composite key is embedded in this row, and no generator annotation fills it.
     */
    @EmbeddedId
    private ImobiliarioItbiObsId id;

    @Length(max = 2000)
    @Caption("Observação")
    private String observacao;

    /**
     * Sets only the text. The key stays null until the caller assigns it.
     */
    public ImobiliarioItbiObs(String observacao) {
        this.observacao = observacao;
    }
}
