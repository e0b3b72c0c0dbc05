/*
 * Gathers observation items under one cadastro, taking the group's header fields from the first
 * item.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObservacaoContribuinteGrupoDTO {
	private Long cadastroGeralIdKey;
	private Long cadastroGeral;
	private TipoCadastro tipoCadastro;
	private List<ObservacaoContribuinteItemDTO> observacoes;
	
	/**
	 * The list must be non-empty, since getFirst throws otherwise; other items are not checked
	 * against the first, and the list is kept by reference.
	 */
	public static ObservacaoContribuinteGrupoDTO from(List<ObservacaoContribuinteItemDTO> observacoes) {
		var cadastro = observacoes.getFirst();
		
		return new ObservacaoContribuinteGrupoDTO(
			cadastro.getCadastroGeralIdKey(),
			cadastro.getCadastroGeralNumero(),
			cadastro.getTipoCadastro(),
			observacoes
		);
	}
}
