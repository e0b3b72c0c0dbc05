/*
 * Four-part key: the three EntidadeCorrecao key values plus the indice code, which is also the
 * discriminator column. One correction can therefore hold one row per code, and Lombok equals and
 * hashCode compare all four fields.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class EntidadeCorrecaoIndiceId implements Serializable {

	@NotNull(message = "Entidade é obrigatório no Indice de Correção")
	private Long entidade;

	@NotNull(message = "Exercício é obrigatório no Índice de Correção")
	private Long exercicio;

	@NotNull(message = "Sequencia é obrigatória no Índice de Correção")
	private Long sequencia;

	@NotNull(message = "Obrigatório um índice, M para Multa, B para Correção e J para Juros")
	private String indice;

}
