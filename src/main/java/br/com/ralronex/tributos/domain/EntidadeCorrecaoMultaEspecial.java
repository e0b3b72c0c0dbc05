/*
 * Persisted special-fine rule in TRIBENTCORRMULTAESPECIAL. Its key ties a date range to an
 * EntidadeCorrecao, and it carries a percentage, a limit percentage and a PeriodoMultaEspecial
 * value.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TRIBENTCORRMULTAESPECIAL")
public class EntidadeCorrecaoMultaEspecial implements EloEntity<EntidadeCorrecaoMultaEspecialId>, Serializable {

	@EmbeddedId
	private EntidadeCorrecaoMultaEspecialId id;
	private BigDecimal percentual;
	private BigDecimal percentualLimite;
	private PeriodoMultaEspecial periodo;

	/**
	 * Builds the text from the fields directly. The id part comes from
	 * EntidadeCorrecaoMultaEspecialId.toString, which prints only the linked correction's key.
	 */
	@Override
	public String toString() {
		return "EntidadeCorrecaoMultaEspecial [" +
			"id=" + id +
			", percentual=" + percentual +
			", percentualLimite=" + percentualLimite +
			", periodo=" + periodo +
			"]";
	}

}
