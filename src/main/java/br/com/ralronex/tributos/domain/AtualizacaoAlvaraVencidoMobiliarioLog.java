/*
 * Entity for the TRIBALVARAVENCIDOMOBILIARIOLOG table. Each row records one outcome of an expired
 * alvará update for an async task execution. The criar factory builds a success entry with the old
 * and new registration situation. The criarComErro factory builds a failure entry with a message
 * and a stack trace. Neither factory persists the entry, so the caller must save it. Equality
 * compares every field, including the task association, not just id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.enums.ProcessosAtualizacaoAlvaraVencidoMobiliario;
import br.com.ralronex.tributos.enums.StatusAtualizacaoAlvaraVencidoMobiliario;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBALVARAVENCIDOMOBILIARIOLOG")
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AtualizacaoAlvaraVencidoMobiliarioLog implements EloEntity<Long> {

	/**
	 * Ids come from the named sequence s05_alvaravencidomobililog_id.
	 */
	@Id
	@EloSequence(sequenceName = "s05_alvaravencidomobililog_id")
	@Column(name = "id")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "tarefa_assincrona_id")
	private TarefaAssincronaExecucao tarefaAssincronaExecucao;

	/**
	 * Stored as the constant's name, so renaming a constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "status_atualizacao")
	private StatusAtualizacaoAlvaraVencidoMobiliario statusAtualizacao;

	@Column(name = "mensagem_erro")
	private String mensagemErro;

	@Enumerated(EnumType.STRING)
	@Column(name = "processo")
	private ProcessosAtualizacaoAlvaraVencidoMobiliario processo;

	@Column(name = "stack_trace")
	private String stackTrace;

	@Column(name = "situacao_cadastro_antiga")
	private Long situacaoCadastroAntiga;

	@Column(name = "situacao_cadastro_nova")
	private Long situacaoCadastroNova;

	/**
	 * Sets status SUCESSO and leaves mensagemErro and stackTrace null.
	 */
	public static AtualizacaoAlvaraVencidoMobiliarioLog criar(TarefaAssincronaExecucao tarefaAssincrona,
															  Long situacaoAntiga,
															  Long situacaoNova,
															  ProcessosAtualizacaoAlvaraVencidoMobiliario processo) {
		AtualizacaoAlvaraVencidoMobiliarioLog log = new AtualizacaoAlvaraVencidoMobiliarioLog();
		log.setTarefaAssincronaExecucao(tarefaAssincrona);
		log.setStatusAtualizacao(StatusAtualizacaoAlvaraVencidoMobiliario.SUCESSO);
		log.setSituacaoCadastroAntiga(situacaoAntiga);
		log.setSituacaoCadastroNova(situacaoNova);
		log.setProcesso(processo);
		return log;
	}

	/**
	 * Sets status ERRO and leaves both situation fields null.
	 */
	public static AtualizacaoAlvaraVencidoMobiliarioLog criarComErro(TarefaAssincronaExecucao tarefaAssincronaExecucao,
																	 ProcessosAtualizacaoAlvaraVencidoMobiliario processo,
																	 String mensagemErro,
																	 String stackTrace) {
		AtualizacaoAlvaraVencidoMobiliarioLog log = new AtualizacaoAlvaraVencidoMobiliarioLog();
		log.setTarefaAssincronaExecucao(tarefaAssincronaExecucao);
		log.setStatusAtualizacao(StatusAtualizacaoAlvaraVencidoMobiliario.ERRO);
		log.setProcesso(processo);
		log.setMensagemErro(mensagemErro);
		log.setStackTrace(stackTrace);
		return log;
	}
}
