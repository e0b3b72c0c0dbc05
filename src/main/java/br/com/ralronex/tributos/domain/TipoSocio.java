/*
 * JPA entity on table TRIBTIPOSOCIO for a partner type: a numeric code, a description and a note,
 * with equality and hash based on the code alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TRIBTIPOSOCIO")
@Data
@EqualsAndHashCode(of = "tipoSocio")
public class TipoSocio {

	/**
	 * No generation strategy is declared, so the code must be set before the entity is persisted.
	 */
	@Id
	@Caption(value = "Código")
	private Long tipoSocio;

	@Column(name = "Descricao", length = 100)
	@Caption(value = "Descrição")
	private String descricao;

	@Column(name = "Observacao", length = 250)
	@Caption(value = "Observação")
	private String observacao;

}
