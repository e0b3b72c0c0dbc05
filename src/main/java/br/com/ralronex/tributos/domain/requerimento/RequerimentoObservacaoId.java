/*
 * Composite key of a request note: the parent request's three key parts plus a sequence. Equals
 * and hashCode compare field by field.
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
public class RequerimentoObservacaoId implements Serializable {

    @NotNull
    private Long entidade;
    @NotNull
    private Long exercicio;
    @NotNull
    private Long requerimento;
    @NotNull
    private Long sequencia;

    public RequerimentoObservacaoId() {
    }

    /**
     * The sequence is stored as given, so each note of one request needs its own value. A null
     * idRequerimento throws NullPointerException.
     */
    public RequerimentoObservacaoId(final RequerimentoId idRequerimento, final Long sequencia) {
        this.entidade = idRequerimento.getEntidade();
        this.exercicio = idRequerimento.getExercicio();
        this.requerimento = idRequerimento.getRequerimento();
        this.sequencia = sequencia;
    }

}
