/*
 * Composite primary key embedded in DocumentoCertidaoItem, with Lombok-generated equals and
 * hashCode over all five fields.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DocumentoCertidaoItemId implements Serializable {

	private Long entidade;

	private Long exercicio;

	@Column(name = "tipodocumento")
	private Long tipoDocumento;

	private Long documento;

	/**
	 * The only field not shared with the parent join columns, so it separates items of one
	 * document.
	 */
	private Long sequencia;

}
