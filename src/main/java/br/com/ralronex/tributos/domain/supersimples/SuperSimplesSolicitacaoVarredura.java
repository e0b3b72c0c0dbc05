/*
 * Maps one row of table tribsupersimplessolicvarredura, keyed by the owning request and a
 * sequenciaVarredura number held together in the embedded id. The row stores a date, the user, an
 * operation type and a file UUID. Equality and toString use only the key.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimplessolicvarredura")
public class SuperSimplesSolicitacaoVarredura implements EloEntity<SuperSimplesSolicitacaoVarreduraId>, Serializable {

	@EmbeddedId
	private SuperSimplesSolicitacaoVarreduraId id;

	private LocalDate data;
	private String usuario;

	/**
	 * Bean validation rejects an operation type longer than 20 characters.
	 */
	@Length(max = 20)
	private String tipoOperacao;

	private UUID idArquivo;

	/**
	 * This is a lazy, read-only view of the idsolicitacao column. The column's value is written
	 * only through the embedded id's solicitacao, so change the key to move the row to another
	 * request.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idsolicitacao", referencedColumnName = "idSolicitacao", insertable = false, updatable = false)
	private SuperSimplesSolicitacao solicitacao;

}
