/*
 * JPA entity mapped to TRIBMOBILIARIOSITUACAO, audited by Envers, that records one situation entry
 * in a CadastroMobiliario's history, with a per-record sequence number, a current flag, process
 * data and inclusion and change dates. Both createNewSituacao factories build a new entry flagged
 * current and stamped with today's date. The first derives the sequence from the record's last
 * sequence, and the second takes it from a projection of the record's current situation. Neither
 * factory clears the current flag on earlier entries.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.dto.CadastroMobiliarioSituacaoDTO;
import br.com.ralronex.tributos.repository.projections.CadastroMobiliarioAlvaraVencidoProjection;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Equality uses only id, so unsaved entries with null ids compare equal.
 */
@ToString
@NoArgsConstructor
@Getter
@Setter
@Entity
@EqualsAndHashCode(callSuper = false, of = "id")
@Audited
@Table(name = "TRIBMOBILIARIOSITUACAO")
public class CadastroMobiliarioSituacao implements EloEntity<Long> {

	@Id
	@Column(name = "idkey")
	@EloSequence(sequenceName = "S_TRIBMOBILIARIOSITUACAO_ID", applyOnMerge = true)
	private Long id;

	/**
	 * Position of this entry within its record's situation history, counted from 1 by the second
	 * factory.
	 */
	@Caption("Sequência")
	private Long sequencia;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
	@JsonIgnore
	@MetaModelIgnore
	private CadastroMobiliario cadastroMobiliario;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Atual")
	private Boolean atual = Boolean.FALSE;

	/**
	 * Envers keeps only the reference to SituacaoMobiliario, without auditing that entity's own
	 * changes.
	 */
	@ManyToOne
	@Caption("Situação")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@DiffRevisionIgnoreProperties(value = {"tipoSituacaoMobiliario"})
	private SituacaoMobiliario situacaoMobiliario;

	@Column(length = 1000)
	@Caption("Observação")
	private String observacao;

	@Caption("Data Alteração")
	private LocalDate dataAlteracao;

	@Caption("Data Inclusão")
	private LocalDate dataInclusao;

	@Column(length = 250)
	@Caption("Usuário Inclusão")
	private String usuarioInclusao;

	@Caption("Exercício Processo")
	private Long exercicioProcesso;

	@Caption("Código Processo")
	private Long idProcesso;

	@Caption("Data Encerramento")
	private LocalDate dataEncerramento;

	/**
	 * Sets the current flag, the user and both dates, then fills the record link, the sequence and
	 * the DTO fields only where their source is non-null. If the record is null, the sequence
	 * stays null. If the dto is null, the situation, observation and process fields stay null.
	 */
	public static CadastroMobiliarioSituacao createNewSituacao(
		    CadastroMobiliarioSituacaoDTO dto,
		    CadastroMobiliario cadastroMobiliario,
		    String usuario
	) {
		var cadastroMobiliarioSituacao = new CadastroMobiliarioSituacao();
		cadastroMobiliarioSituacao.setAtual(Boolean.TRUE);
		cadastroMobiliarioSituacao.setUsuarioInclusao(usuario);
		cadastroMobiliarioSituacao.setDataInclusao(LocalDate.now());
		cadastroMobiliarioSituacao.setDataAlteracao(LocalDate.now());

		if (Objects.nonNull(cadastroMobiliario)) {
		    cadastroMobiliarioSituacao.setCadastroMobiliario(cadastroMobiliario);
		    // Numbers the new entry after the record's last one; for example, a last sequence of 3
		    // gives 4.
		    cadastroMobiliarioSituacao.setSequencia(cadastroMobiliario.getLastSequenciaSituacao() + 1L);
		}

		if (Objects.nonNull(dto)) {
		    cadastroMobiliarioSituacao.setSituacaoMobiliario(dto.getSituacaoMobiliario());
		    cadastroMobiliarioSituacao.setObservacao(dto.getObservacao());
		    cadastroMobiliarioSituacao.setExercicioProcesso(dto.getExercicioProcesso());
		    cadastroMobiliarioSituacao.setIdProcesso(dto.getIdProcesso());
		    cadastroMobiliarioSituacao.setDataEncerramento(dto.getDataEncerramento());
		}

		return cadastroMobiliarioSituacao;
    }

    /**
     * Requires a non-null dto and projection, since both are dereferenced. The delegate call
     * already links the reference record, but the sequence it computes from that record is
     * replaced below by one based on the projection.
     */
    public static CadastroMobiliarioSituacao createNewSituacao(
		    CadastroMobiliarioSituacaoDTO dto, CadastroMobiliarioAlvaraVencidoProjection cadastroProjection, CadastroMobiliario cadastroMobiliarioReferencia
	) {
		var cadastroMobiliarioSituacao = createNewSituacao(
			dto,
			cadastroMobiliarioReferencia,
			dto.getUsuarioInclusao()
		);
		// Set again after the delegate so a null reference also ends up here as a null owner.
		cadastroMobiliarioSituacao.setCadastroMobiliario(cadastroMobiliarioReferencia);
		// Defaults to 1 when the projection shows no current situation. Otherwise it follows the
		// projected sequence; for example, a current sequence of 5 gives 6.
		cadastroMobiliarioSituacao.setSequencia(1L);
		if (Objects.nonNull(cadastroProjection.getSituacaoAtualId())) {
			cadastroMobiliarioSituacao.setSequencia(cadastroProjection.getSituacaoSequencia() + 1L);
		}

		return cadastroMobiliarioSituacao;
    }
}
