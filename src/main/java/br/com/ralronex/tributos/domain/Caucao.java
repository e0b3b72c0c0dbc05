/*
 * Audited entity for table TRIBCAUCAO, keyed by a sequence-generated id, with equality on id only.
 * It links to an Entidade, an Ato located by entidade plus idato, and a list of TipoCaucao through
 * the join table tribcaucaotipo.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBCAUCAO")
public class Caucao implements EloEntity<Long> {

	@Id
	@Column(name = "idkey")
	@EloSequence(sequenceName = "S_TRIBCAUCAO_ID")
	private Long id;

	/**
	 * The link itself is audited, but Entidade is not, so history rows keep the key and resolve it
	 * against the current Entidade.
	 */
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@ManyToOne
	@NotNull
	private Entidade entidade;

	/**
	 * A separate numeric field, distinct from the generated key id.
	 */
	private Long caucao;

	@Caption("Número Alvará")
	@Length(max = 60)
	private String numeroAlvara;

	@Caption("Motivo")
	@Length(max = 1000)
	private String motivo;

	private LocalDate dataInclusao;

	@Caption("Usuário")
	@Length(max = 250)
	private String usuario;

	@NotAudited
	@ManyToOne
	@JoinColumnsOrFormulas(value = {
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "idato", referencedColumnName = "idato")),
	})
	private Ato ato;

	/**
	 * Defaults to false for new instances; the converter stores it as a string column.
	 */
	@Caption("Doação")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean doacao = Boolean.FALSE;

	/**
	 * Starts as an empty list, so it is not null on new instances; rows in tribcaucaotipo pair
	 * idkey with tipocaucao.
	 */
	@ManyToMany
	@JoinTable(name = "tribcaucaotipo", joinColumns = {
			@JoinColumn(name = "tribcaucao_idkey", referencedColumnName = "idkey") }, inverseJoinColumns = {
					@JoinColumn(name = "tipocaucao", referencedColumnName = "tipocaucao") })
	private List<TipoCaucao> tiposCaucao = new ArrayList<>();
}
