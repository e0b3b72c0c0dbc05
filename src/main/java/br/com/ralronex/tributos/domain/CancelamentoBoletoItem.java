/*
 * Stores the outcome for one boleto within a cancellation. The composite key ties the row to both,
 * and the item status is saved as the enum constant's name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Data
@Table(name = "TRIBCANCELAMENTOBLOQUETOITEM")
public class CancelamentoBoletoItem implements EloEntity<CancelamentoBoletoItemId> {

    @EmbeddedId
    private CancelamentoBoletoItemId id;
    private String mensagem;

    @Enumerated(EnumType.STRING)
    private SituacaoCancelamentoBoletoItem situacao;

}
