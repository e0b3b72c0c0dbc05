/*
 * Maps one field of a form model to the TRIBMODELOCAMPO table, audited by Envers, with its own
 * list of ModeloResposta rows and a link back to the owning ModeloGrupo. The group's modeloCampos
 * list is mapped by the modeloGrupo field here, so this side writes the join column and a field
 * added to a group must also get setModeloGrupo. Equality and hash use only id, so two unsaved
 * fields, both with a null id, compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.TipoModeloCampoConverter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
@Entity
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBMODELOCAMPO")
@Audited
public class ModeloCampo implements EloEntity<Long> {

	/**
	 * The key column is idkey, filled from the S_TRIBMODELOCAMPO_ID sequence.
	 */
	@Id
	@EloSequence(sequenceName = "S_TRIBMODELOCAMPO_ID", applyOnMerge = true)
	@Column(name = "idkey")
	private Long id;

	@NotNull
	private Long modeloCampo;

	@NotEmpty
	@Length(max = 50)
	@Caption("Descrição")
	private String descricao;

	@Column(name = "tipocampo")
	@Convert(converter = TipoModeloCampoConverter.class)
	private TipoModeloCampo tipoModeloCampo;

	@Caption("Tamanho")
	private Long tamanho;

	@Length(max = 50)
	@Caption("Máscara")
	private String mascara;

	/**
	 * Stored as a string through BooleanToStringConverter; it starts as FALSE, so a new field is
	 * single-answer until set otherwise.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Multi Resposta")
	private Boolean multiResposta = Boolean.FALSE;

	@Caption("Sequencia BCI")
	private Long sequenciaBCI;

	@Caption("Descrição Abreviada")
	@Length(max = 50)
	private String descricaoAbreviada;
	
	/**
	 * Gives "S" only when multiResposta is TRUE; both FALSE and null give "N", so the result is
	 * never null.
	 */
	public String getMultiRespostaAsString() {
		if(Boolean.TRUE.equals(multiResposta)) {
			return "S";
		}
		
		return "N";
	}

	/**
	 * Saving or deleting this field cascades to its answers, and orphanRemoval deletes an answer
	 * once it is removed from the list. The list is final, so callers change its contents rather
	 * than replace it; ModeloResposta.modeloCampo owns the link.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "modeloCampo")
	@AuditJoinTable(name = "TRIBMODELORESPOSTA_CAMPO_AUD")
	@Caption("Modelo Resposta")
	private final List<ModeloResposta> modeloRespostas = new ArrayList<>();

	// excluded from toString: the group prints its fields back, which would recurse
	@ToString.Exclude
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne
	@JoinColumn(name = "TRIBMODELOGRUPO_IDKEY")
	private ModeloGrupo modeloGrupo;

}
