/*
 * Persists a bulletin answer that points to a response model and holds a short answer text and
 * idLogradouroTestada; revisions are audited into TRIBBOLETIMLOGRADOURO_AUD, and merge lets an
 * existing row take another row's answer fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Table( name = "TRIBBOLETIMLOGRADOURO" )
@Audited
@AuditTable(value = "TRIBBOLETIMLOGRADOURO_AUD")
@EqualsAndHashCode( onlyExplicitlyIncluded = true )
@NoArgsConstructor( access = AccessLevel.PUBLIC )
@ToString( onlyExplicitlyIncluded = true )
@Data
public class BoletimLogradouro implements EloEntity<Long> {

	@Id
	@Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBBOLETIMLOGRADOURO_ID")
	@ToString.Include
	@EqualsAndHashCode.Include
	private Long id;

	/**
	 * Not audited, so revisions record the answer text but not which response model was linked.
	 */
	@ManyToOne
	@JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
	@NotAudited
	private ModeloResposta modeloResposta;

	@Column( length = 50 )
	private String descricaoResposta;

	private Long idLogradouroTestada;

	/**
	 * Copies only the response model and the answer text; id and idLogradouroTestada keep their
	 * current values, and a null argument throws NullPointerException.
	 */
	public void merge(BoletimLogradouro boletimLogradouro) {
		this.modeloResposta = boletimLogradouro.getModeloResposta();
		this.descricaoResposta = boletimLogradouro.getDescricaoResposta();
	}

}
