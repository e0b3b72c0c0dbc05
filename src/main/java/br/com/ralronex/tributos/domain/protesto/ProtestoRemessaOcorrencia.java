/*
 * Maps the TRIBPROTESTOREMESSAOCORRENCIA table, where each row pairs a unique one-character
 * occurrence code with an optional description of up to 250 characters and lists the remittance
 * items that point to it.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "TRIBPROTESTOREMESSAOCORRENCIA")
public class ProtestoRemessaOcorrencia {

	@Id
	@EloSequence(sequenceName = "seq_protesto_remessa_ocorren")
	@Column(nullable = false, updatable = false)
	private Long idprotestoremessaocorrencia;

	@Column(length = 1, nullable = false, unique = true)
	private String ocorrencia;

    @Column(length = 250)
	private String descricao;

	/**
	 * Inverse side only: the foreign key lives in ProtestoRemessaItem.ocorrencia, so editing this
	 * list alone writes nothing, and JSON output omits it.
	 */
	@MetaModelIgnore
	@JsonIgnore
	@OneToMany(mappedBy = "ocorrencia")
	private List<ProtestoRemessaItem> ocorrenciaTribprotestoremessaitems;

}
