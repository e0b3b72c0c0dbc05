/*
 * Composite key for a registration entry of a Comunicado. It pairs a lazy reference to the parent
 * Comunicado, which maps to three join columns, with a required sequence number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class ComunicadoCadastroId implements Serializable {

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
		@JoinColumn(name = "idcomunicado", referencedColumnName = "idcomunicado", updatable = false)
	})
	@JsonIgnore
	@MetaModelIgnore
	private Comunicado comunicado;

	/**
	 * The message appears if sequencia is null when bean validation runs.
	 */
	@NotNull(message = "Sequência é obrigatória")
	private Long sequencia;

	/**
	 * Builds a key without a database lookup by attaching a new Comunicado that holds only its id.
	 * For example, of(1L, 7L, 5L, 3L) gives a parent id whose toString is "1/7/5", with sequencia
	 * 3.
	 */
	public static ComunicadoCadastroId of(Long entidade, Long exercicio, Long idComunicado, Long sequencia) {
		ComunicadoCadastroId id = new ComunicadoCadastroId();
		Comunicado comunicado = new Comunicado();
		comunicado.setId(ComunicadoId.of(entidade, exercicio, idComunicado));
		id.setComunicado(comunicado);
		id.setSequencia(sequencia);

		return id;
	}
}
