/*
 * JPA entity mapped to TRIBMOBILIARIOCBO that pairs a Cbo reference with a registration number of
 * up to 20 characters, a principal flag stored through BooleanToStringConverter, and start and end
 * dates. Equality and toString include every field, id too, so two rows with the same values but
 * different ids are not equal. merge updates an existing instance in place, and copy builds a
 * duplicate with no id.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Cbo;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@Getter
@Setter
@Entity
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@Table(name = "TRIBMOBILIARIOCBO")
public class CadastroMobiliarioCbo implements EloEntity<Long> {

	@Id
	@Column(name = "idMobiliarioCbo")
	@EloSequence(sequenceName = "S05MOBILIARIOCBO", applyOnMerge = true)
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	@ManyToOne
	@JoinColumns(@JoinColumn(name = "sequenciacbo", referencedColumnName = "sequenciacbo"))
	@EqualsAndHashCode.Include
	@ToString.Include
	private Cbo cbo;

	@Column(length = 20)
	@EqualsAndHashCode.Include
	@ToString.Include
	private String numeroRegistro;

	@Convert(converter = BooleanToStringConverter.class)
	@EqualsAndHashCode.Include
	@ToString.Include
	private Boolean principal = Boolean.FALSE;

	@EqualsAndHashCode.Include
	@ToString.Include
	private LocalDate dataInicio;

	@EqualsAndHashCode.Include
	@ToString.Include
	private LocalDate dataFim;

	/**
	 * Overwrites every field except id with the argument's values, nulls included, so this
	 * instance keeps its identity. A null argument throws NullPointerException.
	 */
	public void merge(CadastroMobiliarioCbo cadastroMobiliarioCbo) {
		this.cbo = cadastroMobiliarioCbo.getCbo();
		this.principal = cadastroMobiliarioCbo.getPrincipal();
		this.dataInicio = cadastroMobiliarioCbo.getDataInicio();
		this.dataFim = cadastroMobiliarioCbo.getDataFim();
		this.numeroRegistro = cadastroMobiliarioCbo.getNumeroRegistro();
	}

	/**
	 * Makes a shallow copy through Spring's BeanUtils with id skipped, so the copy's id stays
	 * null. The Cbo reference is shared with the source, not cloned.
	 */
	public CadastroMobiliarioCbo copy() {
		CadastroMobiliarioCbo cadastroMobiliarioCbo = new CadastroMobiliarioCbo();
		BeanUtils.copyProperties(this, cadastroMobiliarioCbo, "id");
		return cadastroMobiliarioCbo;
	}
}
