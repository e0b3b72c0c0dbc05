/*
 * Records a reversal of an AtualizacaoMonetaria in TRIBESTORNOREAJUSTE, linked to it through
 * idreajuste, with its own entity, year, month, date, note, user and MotivoDeducao reason.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.MotivoDeducao;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBESTORNOREAJUSTE")
public class EstornoAtualizacaoMonetaria implements EloEntity<Long>, Serializable {

	@Id
	@EloSequence(sequenceName = "S05ESTORNOREAJUSTE")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "idreajuste")
	private AtualizacaoMonetaria atualizacaoMonetaria;

	private Long entidade;

	private Long ano;

	private Long mes;

	private LocalDate data;

	@Column(length = 1000)
	private String observacao;

	@Column(length = 15)
	private String usuario;

	/**
	 * Loaded lazily, so the reason must be read while the persistence context is still open.
	 * Unlike the free-text motivoEstorno on AtualizacaoMonetaria, this field references a
	 * MotivoDeducao row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "motivoestorno")
	private MotivoDeducao motivoEstorno;

}
