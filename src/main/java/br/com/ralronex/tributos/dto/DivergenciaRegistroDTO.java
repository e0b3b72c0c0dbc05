/*
 * Mutable holder for a Protesto id plus a document number and its exercicio, with Lombok
 * accessors, equality and toString.
 */
package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DivergenciaRegistroDTO {

	private Long idProtesto;
	private Long documento;
	private Long exercicioDocumento;
	
}
