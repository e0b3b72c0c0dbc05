/*
 * Maps a row of the tribfiscal table to a persistent entity, with Lombok-generated accessors,
 * equality and string form over all its fields. The id comes from a named sequence, and fiscal and
 * tipoFiscal are written on insert only. The TipoFiscal reference is resolved from that same
 * tipofiscal column instead of owning a join column.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Pessoa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.JoinFormula;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Table(name = "tribfiscal")
@Entity
public class Fiscal implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBFISCAL_ID")
    @Column(name = "idkey")
    private Long id;

    @NotNull
    @Column(updatable = false)
    private Long fiscal;

    @Column(updatable = false)
    private Long tipoFiscal;

	/**
	 * Joined through a formula over the tipofiscal column, so the stored type value is the one
	 * held in tipoFiscal.
	 */
	@ManyToOne
	@NotNull
	@JoinFormula(value = "tipofiscal", referencedColumnName = "tipofiscal")
    private TipoFiscal tipo;

	/**
	 * New instances start as not inactive unless this is set otherwise.
	 */
	private Boolean inativo = Boolean.FALSE;
	private String nome;

	private Long matricula;
	private String lotacao;

	@ManyToOne
	@JoinColumn
	private Pessoa pessoa;
}
