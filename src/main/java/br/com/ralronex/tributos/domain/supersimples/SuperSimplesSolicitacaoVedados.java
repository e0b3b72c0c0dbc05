/*
 * Maps one CNPJ row of table tribsupersimpsoliccnpjvedados. The row is keyed by the request,
 * sequenciaVarredura and sequencia, held together in the embedded id. Equality and toString use
 * only that key.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribsupersimpsoliccnpjvedados")
public class SuperSimplesSolicitacaoVedados implements EloEntity<SuperSimplesSolicitacaoVedadosId>, Serializable {

	@EmbeddedId
	private SuperSimplesSolicitacaoVedadosId id;

	/**
	 * Bean validation rejects a value longer than 14 characters.
	 */
	@Length(max = 14)
	private String cnpj;

	/**
	 * This links lazily to the SuperSimplesSolicitacaoSituacao that shares the same three key
	 * columns. None of the three join columns is inserted or updated through this field, so their
	 * values come only from the embedded id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@MapsId(value = "idSolicitacao, sequenciavarredura, sequencia")
	@JoinColumns({
		@JoinColumn(name = "idsolicitacao", referencedColumnName = "idSolicitacao", insertable = false, updatable = false),
		@JoinColumn(name = "sequenciavarredura", referencedColumnName = "sequenciavarredura", insertable = false, updatable = false),
		@JoinColumn(name = "sequencia", referencedColumnName = "sequencia", insertable = false, updatable = false) })
	private SuperSimplesSolicitacaoSituacao solicitacaoSituacao;

}
