/*
 * Embeddable composite key of entidade, exercicio and intervencao, with Lombok-generated
 * field-based equality.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria.id;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class ObraIntervencaoId implements Serializable {
	
	private Long entidade;
	
	private Long exercicio;
	
	private Long intervencao;
	
}
