/*
 * Three-part composite key for SuperSimplesSolicitacaoVedados: the lazily fetched request joined
 * through idsolicitacao, then sequenciaVarredura and sequencia. All three are required. It has the
 * same shape as SuperSimplesSolicitacaoVarreduraId, plus sequencia.
 */
package br.com.ralronex.tributos.domain.supersimples;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class SuperSimplesSolicitacaoVedadosId implements Serializable {

	/**
	 * Jackson leaves this reference out of JSON, so a serialised key carries only the two numbers.
	 */
	@NotNull
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idsolicitacao")
	private SuperSimplesSolicitacao solicitacao;

	@NotNull
	private Long sequenciaVarredura;

	@NotNull
	private Long sequencia;

}
