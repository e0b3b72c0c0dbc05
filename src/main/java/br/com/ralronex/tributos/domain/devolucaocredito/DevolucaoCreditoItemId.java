/*
 * Forms the composite key of a refund item from the parent DevolucaoCredito, joined via
 * iddevolucaocredito, plus an item sequence. Lombok equality and hash code cover both parts.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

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
import lombok.ToString;

@Embeddable
@Data
@ToString
public class DevolucaoCreditoItemId implements Serializable {

    /**
     * Loaded lazily and kept out of JSON output.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @NotNull
    @JoinColumn(name = "iddevolucaocredito")
    @JsonIgnore
    @MetaModelIgnore
    private DevolucaoCredito devolucaoCredito;

    /**
     * Numbers the items of one refund, and validation requires both key parts.
     */
    @NotNull
    @Column(name = "sequenciaitem")
    private Long sequenciaItem;
}
