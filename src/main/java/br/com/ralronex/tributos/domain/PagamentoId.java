/*
 * Embeddable three-part key for a payment: entity, payment year and payment number, each required
 * by bean validation. The number is annotated for a sequence whose name template is built from the
 * entity and year fields, so those two should be set before it is resolved. Equality covers all
 * three fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Embeddable
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class PagamentoId implements Serializable {
    @Caption("Entidade")
    @NotNull(message = "Entidade é obrigatório no Pagamento")
    private Long entidade;

    @Caption("Exercício")
    @NotNull(message = "Exercício Pagamento é obrigatório no Pagamento")
    private Long exercicioPagamento;

    @Caption("Pagamento")
    @NotNull(message = "Pagamento é obrigatório no Pagamento")
    @EloSequence(sequenceName = "S05PAGAMENTO_#{entidade}_#{exercicioPagamento}", applyOnMerge = true)
    private Long pagamento;

    /**
     * Assigns the fields directly and does no validation, so nulls pass through until bean
     * validation runs.
     */
    public static PagamentoId of(Long entidade, Long exercicioPagamento, Long pagamento) {
        PagamentoId id = new PagamentoId();
        id.entidade = entidade;
        id.exercicioPagamento = exercicioPagamento;
        id.pagamento = pagamento;
        return id;
    }
}
