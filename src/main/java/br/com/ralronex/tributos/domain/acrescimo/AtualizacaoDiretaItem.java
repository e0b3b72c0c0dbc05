/*
 * Maps one row of tribatualizacaodiretaitem, keyed by an embedded id that links it to its
 * AtualizacaoDireta and a debit installment tribute, and reads its due date through that id.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers every field, and BigDecimal.equals also compares scale, so valor 1.0 and 1.00
 * differ.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Entity
@Table(name = "tribatualizacaodiretaitem")
public class AtualizacaoDiretaItem implements EloEntity<AtualizacaoDiretaItemID> {

    @EmbeddedId
    private AtualizacaoDiretaItemID id;

    private SituacaoLegal situacaoLegal;

    /**
     * A new item's amount starts at zero rather than null.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Throws NullPointerException if id or any link in the chain is null.
     */
    public LocalDate getDataVencimento() {
        return this.id.getDebitoParcelaTributo().getDebitoParcela().getDataVencimento();
    }

}
