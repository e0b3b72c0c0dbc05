/*
 * Embeddable composite key made of the parent file event and a sequence number. Lombok equals and
 * hashCode use both fields, so the parent part is compared through its id-based equals.
 */
package br.com.ralronex.tributos.domain.supersimples.evento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class SuperSimplesArquivoEventoCnpjId implements Serializable {

	/**
	 * Loaded lazily through column idarquivoevento, and left out of JSON output by JsonIgnore.
	 */
	@NotNull
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idarquivoevento")
	private SuperSimplesArquivoEvento arquivoEvento;

	@NotNull
	private Long sequencia;
}
