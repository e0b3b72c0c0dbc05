/*
 * Forms the composite primary key of a refund debit line from the parent item, joined through that
 * item's two key columns, plus a debit sequence number. Lombok equality and hash code cover both
 * parts.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Embeddable
@Data
@ToString
public class DevolucaoCreditoDebitoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @NotNull
    @JoinColumns({
            @JoinColumn(name = "iddevolucaocredito"),
            @JoinColumn(name = "sequenciaItem")
    })
    @JsonIgnore
    @MetaModelIgnore
    private DevolucaoCreditoItem devolucaoCreditoItem;

    /**
     * Distinguishes the debit lines under one item, and validation requires it to be non-null.
     */
    @NotNull
    private Long sequenciaDebito;
}
