/*
 * Embeddable composite key of a payment batch, built from entidade, exercicio and a lote number
 * taken from a sequence. of() builds a key in one call, and toString prints the three parts
 * separated by slashes.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Chave primária do pagamento lote
 */

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class PagamentoLoteId implements Serializable {

    @NotNull(message = "Obrigatório a Entidade para o Pagamento Lote")
    private Long entidade;

    @NotNull(message = "Obrigatório o Exercício vigente para o Pagamento Lote")
    private Long exercicio;

    /**
     * The sequence name template refers to entidade and exercicio through placeholders.
     */
    @NotNull(message = "Obrigatório lote para o Pagamento Lote")
    @EloSequence(sequenceName = "S05LOTE_#{entidade}_#{exercicio}")
    private Long lote;

    public static PagamentoLoteId of(Long entidade, Long exercicio, Long lote) {
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        id.setLote(lote);
        return id;
    }

    @Override
    public String toString() {
        // entidade 3, exercicio 7, lote 15 gives "3/7/15", and a null part prints as "null".
        return String.format("%s/%s/%s", entidade, exercicio, lote);
    }

}
