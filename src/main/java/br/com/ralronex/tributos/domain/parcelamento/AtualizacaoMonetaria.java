/*
 * Persists one TRIBREAJUSTE record of an adjustment of a given TipoAtualizacaoMonetaria: the
 * entity, year and month it covers, when it was applied and by whom, optionally tied to a
 * LoteParcelamentoReajuste. A reversal is recorded on the same row through estornado and the
 * estorno date, user and reason.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoAtualizacaoMonetariaEnumConverter;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "TRIBREAJUSTE")
public class AtualizacaoMonetaria implements EloEntity<Long>, Serializable {

	@Id
	@EloSequence(sequenceName = "S05TRIBREAJUSTE")
	private Long id;

	private Long entidade;

	private Integer ano;

	private Integer mes;

	private LocalDate data;

	/**
	 * The time is kept as free text, separate from data, so nothing here checks its format.
	 */
	private String hora;

	@Column(length = 1000)
	private String observacao;

	@Column(length = 15)
	private String usuario;

	@Convert(converter = TipoAtualizacaoMonetariaEnumConverter.class)
	private TipoAtualizacaoMonetaria tipo;

	/**
	 * Stored as text through BooleanToStringConverter rather than as a database boolean.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean estornado;

	@ManyToOne
	@JoinColumn(name = "idloteparcreajuste")
	private LoteParcelamentoReajuste loteParcelamentoReajuste;

	private LocalDateTime dataEstorno;

	private String usuarioEstorno;

	private String motivoEstorno;
}
