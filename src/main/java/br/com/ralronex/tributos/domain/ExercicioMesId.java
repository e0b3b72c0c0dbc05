/*
 * Embeddable composite key of entity, year and month, all required. JPA needs the explicit
 * no-argument constructor alongside Lombok's all-arguments one.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@Embeddable
public class ExercicioMesId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long mes;

    public ExercicioMesId() {
    }

}
