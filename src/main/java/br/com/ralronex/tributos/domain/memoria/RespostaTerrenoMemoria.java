/*
 * Stores one answer of the inherited Resposta kind tied to a required CadastroGeralMemoria row,
 * and lets an existing instance take over another answer's content through merge.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity(name = "respostaterrenomemoria")
@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class RespostaTerrenoMemoria extends Resposta {

	/**
	 * Lazy, mandatory link through column referencia to idkey; it is left out of JSON output and
	 * the metamodel.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "referencia", referencedColumnName = "idkey", nullable = false)
	@NotNull
	private CadastroGeralMemoria cadastroGeral;

	private Long idMemoriaCadastro;

	/**
	 * Copies campo, cadastroGeral, valor and alternativa from the argument; idMemoriaCadastro and
	 * any other fields stay as they were, and a null argument throws NullPointerException.
	 */
	public void merge(RespostaTerrenoMemoria respostaTerreno) {
		this.setCampo(respostaTerreno.getCampo());
		this.setCadastroGeral(respostaTerreno.getCadastroGeral());
		this.setValor(respostaTerreno.getValor());
		this.setAlternativa(respostaTerreno.getAlternativa());
	}

}
