/*
 * Composite key of a cancellation: entidade and exercicio, both required, plus a numeric id stored
 * in IDCANCELAMENTO, the column the item key joins on.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Classe que representa a chave primária de um cancelamento de débito
 *
 */
@Data
@Embeddable
public class CancelamentoDebitoPk implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    /**
     * The sequence name template refers to entidade and exercicio, so both should be set before
     * the id is generated.
     */
    @EloSequence(
            sequenceName = "s05IdCancelamentoDebito_#{entidade}_#{exercicio}",
            applyOnMerge = true
    )
    @Column(name = "IDCANCELAMENTO")
    private Long id;

    /**
     * No-argument constructor that JPA needs to instantiate the embeddable.
     */
    public CancelamentoDebitoPk() {
    }

    public CancelamentoDebitoPk(Long entidade, Long exercicio, Long id) {
        this.entidade = entidade;
        this.exercicio = exercicio;
        this.id = id;
    }

}
