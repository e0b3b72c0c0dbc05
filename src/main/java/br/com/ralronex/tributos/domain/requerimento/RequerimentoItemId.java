/*
 * Composite key of a request item: the three key parts of the parent request plus the service.
 * Lombok generates equals and hashCode over all four fields, which an embedded id needs to
 * identify the entity.
 */
package br.com.ralronex.tributos.domain.requerimento;

import java.io.Serializable;

import javax.persistence.Column;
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
public class RequerimentoItemId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long requerimento;

    @NotNull
    @Column(name = "servicotaxamaterial")
    private Long servico;

    public RequerimentoItemId() {
    }

    /**
     * Copies each key part from the parent request. A null requerimento throws
     * NullPointerException at the first getter call.
     */
    public RequerimentoItemId(final RequerimentoId requerimento, final Long servico) {
        this.entidade = requerimento.getEntidade();
        this.exercicio = requerimento.getExercicio();
        this.requerimento = requerimento.getRequerimento();
        // The field is named servico, but it is stored in column servicotaxamaterial.
        this.servico = servico;
    }

}
