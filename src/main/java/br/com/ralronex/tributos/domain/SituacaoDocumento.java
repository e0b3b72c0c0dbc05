/*
 * Maps document states of table TRIBSITUACAODOCUMENTO as a JPA entity, with equality based on id
 * only. Ids are assigned by the code rather than by a sequence. Two factories build unsaved
 * instances that refer to fixed rows by id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBSITUACAODOCUMENTO")
@Getter
@Setter
@ToString(of = {"id", "descricao", "cancelamento"})
@EqualsAndHashCode(of = {"id"})
public class SituacaoDocumento implements EloEntity<Long>, Serializable{

	@Id
    @Column(name = "IDSITUACAODOCUMENTO")
	private Long id;
	
	@Length(max = 100)
	@NotNull(message = "Descricão é obrigatório")
	private String descricao;
	
	private Boolean cancelamento;

	// Sets only id 1 and leaves descricao null, so the object fits as an association reference but
	// would fail the NotNull check if validated as is. Two calls return equal objects, because
	// equality uses id only.
	public static SituacaoDocumento aberto() {
		SituacaoDocumento situacaoDocumento = new SituacaoDocumento();
		situacaoDocumento.setId(1l);
		
		return situacaoDocumento;
	}
	
	// Works like aberto but uses id 2, with the same null descricao.
	public static SituacaoDocumento cancelado() {
		SituacaoDocumento situacaoDocumento = new SituacaoDocumento();
		situacaoDocumento.setId(2l);
		
		return situacaoDocumento;
	}
}
