/*
 * Flattens a TipoCadastroAba entity into a Lombok data object for transport, either by copying
 * each field in the entity constructor or through the generated constructors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastroAba;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TipoCadastroAbaDTO {
	private Long id;
	private Long tipoCadastro;
	private String tabSheet;
	private Integer ordem;
	private String nome;
	private Boolean obrigatorio;
	private Boolean visivel;
	private Boolean disponivel;

	public TipoCadastroAbaDTO(TipoCadastroAba entity) {
		this.id = entity.getId();
		// Keeps only the numeric value of the type, not the object; a null getTipoCadastro()
		// throws NullPointerException here.
		this.tipoCadastro = entity.getTipoCadastro().getValue();
		this.tabSheet = entity.getTabSheet();
		this.ordem = entity.getOrdem();
		this.nome = entity.getNome();
		this.obrigatorio = entity.getObrigatorio();
		this.visivel = entity.getVisivel();
		// Filled from getDisponivelOxy(), not from a getter of the same name.
		this.disponivel = entity.getDisponivelOxy();
	}
}
