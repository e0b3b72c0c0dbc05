/*
 * Maps a join row linking an auto-infraction type to a document type, with a flag for whether that
 * document is required; the row points back to its parent type and to the document type it names.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoDocumento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok leaves the parent link out of equals, hashCode and toString, so comparing or printing a
 * row uses only the id, document type and flag.
 */
@Data
@EqualsAndHashCode(exclude = "tipoAutoInfracao")
@ToString(exclude = "tipoAutoInfracao")
@Entity
@Table(name = "tribtipoautoinfracaotipodoc")
public class TipoAutoInfracaoDocumento implements EloEntity<Long> {
	
	@Id
	@EloSequence(sequenceName = "s05idnotificacaofiscaldoc", applyOnMerge = true)
	@Column(name = "idnotificacaofiscaldocumento")
	private Long id;

	/**
	 * Hidden from JSON, so the parent is never serialized from this side of the link.
	 */
	@JsonIgnore
	@ManyToOne
	@JoinColumn(name = "tipoautoinfracao")
	private TipoAutoInfracao tipoAutoInfracao;

	@ManyToOne
	@JoinColumn(name = "tipodocumento")
	private TipoDocumento tipoDocumento;

	/**
	 * New instances start as not required until set otherwise.
	 */
	@Column(name = "documentoobrigatorio")
	private Boolean obrigatorio = Boolean.FALSE;

}
