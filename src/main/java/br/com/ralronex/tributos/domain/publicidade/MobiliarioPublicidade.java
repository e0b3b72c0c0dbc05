/*
 * JPA entity for table TRIBMOBILIARIOPUBLICIDADE: each row ties a publicity record to a
 * CadastroMobiliario, optionally to a CadastroImobiliario, and to the SituacaoPublicidade and
 * ModalidadePublicidade lookups, along with process references, area, unit, dates and a user.
 * Lombok generates accessors, a no-arg constructor and id-only equality. merge copies an incoming
 * instance's state onto this one while keeping its id, so an update can reuse an already loaded
 * entity.
 */
package br.com.ralronex.tributos.domain.publicidade;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinFormula;

/**
 * Equality and hash code use only id, so two unsaved instances with null ids compare equal, and an
 * instance's hash changes once an id is assigned.
 */
@Entity
@Table(name = "TRIBMOBILIARIOPUBLICIDADE")
@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MobiliarioPublicidade implements EloEntity<Long> {

    /**
     * Column sequencia is annotated with sequence s05mobiliariopublicidade; of the three entities
     * here, only this one sets applyOnMerge on its sequence.
     */
    @Id
	@Column(name = "sequencia")
	@EloSequence(sequenceName = "s05mobiliariopublicidade", applyOnMerge = true)
	@EqualsAndHashCode.Include
	private Long id;

    /**
     * The mobiliary register is matched on both tipocadastro and cadastrogeral, and JSON output of
     * the nested register skips its publicidades property.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")})
	@JsonIgnoreProperties("publicidades")
    private CadastroMobiliario cadastroMobiliario;

    /**
     * Only cadastrogeral comes from column cadastroimobiliario, while tipocadastro is fixed to the
     * literal 1 by formula, so this link reaches only registers of that type; JSON carries just
     * the two key properties.
     */
    @ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="cadastroimobiliario", referencedColumnName = "cadastrogeral")
	@JoinColumnOrFormula(formula = @JoinFormula(value = "1", referencedColumnName = "tipocadastro"))
	@JsonIncludeProperties({ "cadastroGeral", "tipoCadastro" })
	private CadastroImobiliario cadastroImobiliario;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "situacao", referencedColumnName = "situacaopublicidade")
	private SituacaoPublicidade situacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "modalidadepublicidade", referencedColumnName = "modalidadepublicidade")
	private ModalidadePublicidade modalidade;

	/**
	 * These situacao-prefixed fields form a second set with the same types as processo,
	 * idProcesso, exercicioProcesso and processoSei below.
	 */
	private Long situacaoProcesso;

	private Long situacaoIdProcesso;

	private Long situacaoExercicioProcesso;

	private String situacaoProcessoSei;

	private Long processo;
    
	private Long idProcesso;
    
	private Long exercicioProcesso;
    
	private String processoSei;
	
	private Double area;
	
	private Double unidade;
	
	private String observacao;

	private LocalDate dataExpedicao;

	private LocalDate dataEncerramento;

    private String usuario;

	/**
	 * Overwrites every field except id with the argument's values, nulls included, so fields left
	 * unset on the argument are cleared here; lazy associations are copied as references without
	 * being loaded. A null argument throws NullPointerException at the first getter.
	 */
	public void merge(MobiliarioPublicidade publicidade) {
		setCadastroMobiliario(publicidade.getCadastroMobiliario());
		setCadastroImobiliario(publicidade.getCadastroImobiliario());
		setSituacao(publicidade.getSituacao());
		setModalidade(publicidade.getModalidade());
		setSituacaoProcesso(publicidade.getSituacaoProcesso());
		setSituacaoIdProcesso(publicidade.getSituacaoIdProcesso());
		setSituacaoExercicioProcesso(publicidade.getSituacaoExercicioProcesso());
		setSituacaoProcessoSei(publicidade.getSituacaoProcessoSei());
		setProcesso(publicidade.getProcesso());
		setIdProcesso(publicidade.getIdProcesso());
		setExercicioProcesso(publicidade.getExercicioProcesso());
		setProcessoSei(publicidade.getProcessoSei());
		setArea(publicidade.getArea());
		setUnidade(publicidade.getUnidade());
		setObservacao(publicidade.getObservacao());
		setDataExpedicao(publicidade.getDataExpedicao());
		setDataEncerramento(publicidade.getDataEncerramento());
		setUsuario(publicidade.getUsuario());
	}
}
