/*
 * Embeddable composite key that joins a MelhoriaEdital reference to the two numeric values
 * exercicioIntervencao and intervencao.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria.id;

import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class MelhoriaEditalObraId implements Serializable {
	
	/**
	 * The lazy reference contributes three key columns, entidade, exercicio and numeroedital,
	 * joined to the same-named columns of MelhoriaEdital. Only its id is written to JSON, which
	 * keeps serialization from loading the whole edital.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
			@JoinColumn(name = "numeroedital", referencedColumnName = "numeroedital")
	})
	@JsonIncludeProperties(value = {
			"id"
	})
	private MelhoriaEdital melhoriaEdital;

	private Long exercicioIntervencao;

	private Long intervencao;
	
}
