/*
 * Composite key of seven Longs. entidade, exercicio and rocada match the Rocada join columns,
 * tipoCadastro and cadastroGeral match the cadastro join, and exercicioBloqueto and bloqueto match
 * the bloqueto join.
 */
package br.com.ralronex.tributos.domain.rocada;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Value equality over all seven fields, as JPA needs for an embedded id.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class RocadaCadastroBloquetoId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long rocada;

    @NotNull
    private Long tipoCadastro;

    @NotNull
    private Long cadastroGeral;

    @NotNull
    private Long exercicioBloqueto;

    @NotNull
    private Long bloqueto;

}
