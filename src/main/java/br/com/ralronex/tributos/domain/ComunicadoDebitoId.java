/*
 * Composite key for a debit line. It combines a lazy reference to the parent cadastro entry with
 * the id of a debit installment revenue record.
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

import lombok.Data;

@Embeddable
@Data
public class ComunicadoDebitoId implements Serializable {

	/**
	 * The four columns are the three Comunicado key columns plus sequencia, which matches the
	 * fields of ComunicadoCadastroId. They are non-updatable and excluded from JSON.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
		@JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false),
		@JoinColumn(name = "idcomunicado", referencedColumnName = "idcomunicado", updatable = false),
	})
	@JsonIgnore
	@MetaModelIgnore
	private ComunicadoCadastro comunicadoCadastro;
	
	/**
	 * This is a bare Long with no mapped relation, so no integrity is checked here.
	 */
	private Long idDebitoParcelaReceita;

}
