/*
 * Embeddable composite key pairing a MelhoriaEdital with a CadastroGeral. Both are lazy
 * many-to-one references, so their join columns are the key columns. The static factory builds a
 * key from raw numbers by creating bare referenced objects that carry only identifying values,
 * with no database access.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria.id;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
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
public class MelhoriaImobiliarioId implements Serializable {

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

	/**
	 * Two columns, tipocadastro and cadastrogeral, link to CadastroGeral, and JSON output exposes
	 * only its id, tipoCadastro and cadastroGeral.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
			@JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")
	})
	@JsonIncludeProperties(value = {
			"id", "tipoCadastro", "cadastroGeral"
	})
	private CadastroGeral cadastroGeral;

	/**
	 * Every argument is only copied into the new objects, and nothing checks it here.
	 */
	public static MelhoriaImobiliarioId from(Long entidade, Long exercicio, Long numeroEdital, Long idCadastro, Long tipoCadastro,
			Long cadastroGeral) {
		final var melhoriaId = new MelhoriaEditalId();
		final var melhoria = new MelhoriaEdital();
		final var cadastro = new CadastroGeral();
		final var id = new MelhoriaImobiliarioId();
		melhoriaId.setEntidade(entidade);
		melhoriaId.setExercicio(exercicio);
		melhoriaId.setNumeroEdital(numeroEdital);
		melhoria.setId(melhoriaId);
		// idCadastro becomes the CadastroGeral id, which is separate from the cadastroGeral number
		// that is set below it.
		cadastro.setId(idCadastro);
		// The raw numeric tipoCadastro is converted into a TipoCadastro through fromValue before
		// it is stored.
		cadastro.setTipoCadastro(TipoCadastro.fromValue(tipoCadastro));
		cadastro.setCadastroGeral(cadastroGeral);
		id.setMelhoriaEdital(melhoria);
		id.setCadastroGeral(cadastro);
		return id;
	}

}
