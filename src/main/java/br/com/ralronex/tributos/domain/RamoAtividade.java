/*
 * JPA entity for TRIBRAMOATIVIDADE with a sequence-annotated key, a description of up to 200
 * characters and a numeric risk situation. The accessors are written by hand instead of using
 * @Data, and there is no toString override. Equality and hash code still come from Lombok and
 * depend only on the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TRIBRAMOATIVIDADE")
@EqualsAndHashCode(of = "id")
public class RamoAtividade implements EloEntity<Long> {
	
	/**
	 * The key is stored in column RAMOATIVIDADE under sequence s05RamoAtividade.
	 */
	@Id @Caption("Ramo Atividade") @EloSequence(sequenceName = "s05RamoAtividade")
	@Column(name = "RAMOATIVIDADE")
	private Long id;
	
	@Caption("Descrição") @Column(length = 200)
	private String descricao;
	
	@Caption("Situação Risco")
	private Long situacaoRisco;

	/**
	 * getId and setId are overrides because EloEntity<Long> declares them.
	 */
	@Override
	public Long getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Long getSituacaoRisco() {
		return situacaoRisco;
	}

	public void setSituacaoRisco(Long situacaoRisco) {
		this.situacaoRisco = situacaoRisco;
	}
}
