/*
 * Composite key of SuperSimplesSolicitacaoVarredura: the owning request, joined through column
 * idsolicitacao and fetched lazily, plus sequenciaVarredura. Both parts are required, and the
 * @Data equals compares both.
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
public class SuperSimplesSolicitacaoVarreduraId implements Serializable {

	/**
	 * Jackson leaves this reference out of JSON, so a serialised key shows only the number.
	 */
	@NotNull
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idsolicitacao")
	private SuperSimplesSolicitacao solicitacao;

	@NotNull
	private Long sequenciaVarredura;

}
