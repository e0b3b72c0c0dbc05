/*
 * Embeddable composite key of a payment reversal: entity, year and reversal number, all required.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class EstornoPagamentoId implements Serializable {

    @NotNull(message = "Entidade é obrigatório no estorno pagamento")
    private Long entidade;

    @NotNull(message = "Exercicio é obrigatório no estorno pagamento")
    private Long exercicio;

    /**
     * The sequence name embeds entidade and exercicio from this same key.
     */
    @NotNull(message = "Estorno é obrigatório no estorno pagamento")
    @EloSequence(sequenceName = "s05estornopagamento_#{entidade}_#{exercicio}")
    private Long estorno;

}
