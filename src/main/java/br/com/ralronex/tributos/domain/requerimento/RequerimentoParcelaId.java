/*
 * Composite key of a request installment: the parent request's three key parts plus the
 * installment number, compared field by field.
 */
package br.com.ralronex.tributos.domain.requerimento;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RequerimentoParcelaId implements Serializable {

    @NotNull
    private Long entidade;
    @NotNull
    private Long exercicio;
    @NotNull
    private Long requerimento;
    @NotNull
    private Long parcela;

    public RequerimentoParcelaId() {
    }

    /**
     * Always starts at installment 1: a request keyed (5, 7, 10) gives (5, 7, 10, 1). Later
     * installments need setParcela.
     */
    public RequerimentoParcelaId(final RequerimentoId requerimentoId) {
        this.entidade = requerimentoId.getEntidade();
        this.exercicio = requerimentoId.getExercicio();
        this.requerimento = requerimentoId.getRequerimento();
        this.parcela = 1L;
    }

}
