/*
 * Composite key for a protest item: the owning protest plus a sequence number, both non-null
 * columns.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class ProtestoItemId implements Serializable {

    /**
     * Lazily loaded and excluded from JSON and the metamodel, so serializing the key never loads
     * the protest.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idprotesto", referencedColumnName = "idprotesto", nullable = false)
    private Protesto protesto;

    @NotNull(message = "Sequência é obrigatória")
    @Column(nullable = false, precision = 10)
    private Long sequencia;

}
