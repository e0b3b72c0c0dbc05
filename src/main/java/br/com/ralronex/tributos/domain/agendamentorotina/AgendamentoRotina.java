/*
 * Stores a schedule for a routine: which routine runs, its cron expression, whether it is active
 * and whether it sends email, plus free-form string parameters. Changes are audited, including the
 * parameter map through its own audit join table.
 */
package br.com.ralronex.tributos.domain.agendamentorotina;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;

import java.time.LocalDate;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "agendamentorotina")
@Audited
@Data
public class AgendamentoRotina implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05_agendamentorotina_id")
	@Column(name = "idagendamento")
	private Long id;

	@Length(max = 255)
	@NotNull
	private String descricao;

	@Enumerated(EnumType.STRING)
	@NotNull
	private TipoAgendamentoRotina rotina;

	@NotNull
	private String cron;

	/**
	 * Both flags start as FALSE, so isAtivo and shouldSendEmail can unbox them on a newly created
	 * instance.
	 */
	private Boolean ativo = Boolean.FALSE;

	private Boolean enviaEmail = Boolean.FALSE;

	private String usuario;

	private LocalDate dataCriacao;

	/**
	 * Each map entry becomes one row in agendamentorotinaparam, keyed by idagendamento and
	 * parametro, with the entry's value stored in valor.
	 */
	@ElementCollection
	@CollectionTable(name = "agendamentorotinaparam", joinColumns = @JoinColumn(name = "idagendamento", referencedColumnName = "idagendamento"))
	@MapKeyColumn(name = "parametro")
	@Column(name = "valor")
	@AuditJoinTable(name = "agendamentorotinaparam_aud")
	private Map<String, String> parametros;

	/**
	 * Treated as new while no id has been assigned from the sequence.
	 */
	@Override
	public boolean isNew() {
		return this.id == null;
	}

	public boolean isAtivo(){
		return this.ativo;
	}

	public boolean shouldSendEmail() {
		return this.enviaEmail;
	}
}
