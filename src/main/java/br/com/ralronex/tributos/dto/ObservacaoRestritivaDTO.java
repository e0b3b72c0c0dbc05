/*
 * Builds a restriction summary from a list of registry observations: a flag, the descriptions
 * joined into one message, and the original list.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeralObservacao;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class ObservacaoRestritivaDTO {

	private Boolean existeRestricao;
	private String msgObservacaoRestritiva;
	private List<CadastroGeralObservacao> observacoesRestritivas;

	public static ObservacaoRestritivaDTO from(List<CadastroGeralObservacao> entity) {
		final ObservacaoRestritivaDTO dto = new ObservacaoRestritivaDTO();
		// An empty list sets only the flag to false, leaving message and list null.
		if (entity.isEmpty()) {
			dto.setExisteRestricao(Boolean.FALSE);
		} else {
			dto.setExisteRestricao(Boolean.TRUE);
			// Descriptions "A" and "B" give the message "A, B".
			dto.setMsgObservacaoRestritiva(entity
					.stream()
					.map(CadastroGeralObservacao::getDescricao)
					.collect(Collectors.joining(", ")));
			dto.setObservacoesRestritivas(entity);
		}
		return dto;
	}
}
