/*
 * Carries a fiscal inspection notification as four Long values with Lombok accessors; from copies
 * all four out of the domain entity.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.NotificacaoFiscalizacao;

import lombok.Data;

@Data
public class NotificacaoDTO {

	private Long id;

	private Long entidade;

	private Long exercicio;

	private Long notificacao;

	public static NotificacaoDTO from(NotificacaoFiscalizacao notificacao) {
		NotificacaoDTO notificacaoDTO = new NotificacaoDTO();
		notificacaoDTO.setId(notificacao.getId());
		notificacaoDTO.setEntidade(notificacao.getEntidade());
		notificacaoDTO.setExercicio(notificacao.getExercicio());
		notificacaoDTO.setNotificacao(notificacao.getNotificacao());
		return notificacaoDTO;
	}

	/**
	 * Only the id is copied back, so the returned entity has no entidade, exercicio or notificacao
	 * values set.
	 */
	public NotificacaoFiscalizacao toEntity() {
		NotificacaoFiscalizacao notificacaoFiscalizacao = new NotificacaoFiscalizacao();
		notificacaoFiscalizacao.setId(this.getId());
		return notificacaoFiscalizacao;
	}
	
}
