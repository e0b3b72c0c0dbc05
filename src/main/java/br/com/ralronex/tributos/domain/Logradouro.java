/*
 * Maps a logradouro row: its required city, numeric code, type, description and status flags, plus
 * earlier names, a starting point and creation audit data. Hibernate Search indexes the code and
 * description, and @Caption labels each field for display. The diff annotations limit what
 * revision comparisons report. Equality rests on id alone, and toString prints the id and the
 * code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.CalculatedModel;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.EqualsAndHashCode.Include;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.search.bridge.builtin.LongBridge;
import org.hibernate.validator.constraints.Length;

@Entity(name = "logradouro")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class Logradouro implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "idkey")
	@EloSequence(sequenceName = "S_LOGRADOURO_ID")
	@Include
	@ToString.Include
	private Long id;

	/**
	 * This city is required, and revision diffs skip the listed Cidade properties, so only its
	 * remaining properties are compared.
	 */
	@ManyToOne
	@Caption("Cidade")
	@NotNull
	@DiffRevisionIgnoreProperties({
			"id", "pais", "descricaoAbreviada", "codigoNacional", "ativa", "dataCriacao", "programa", "usuario",
			"idUnico"
	})
	private Cidade cidade;

	/**
	 * This code is indexed through LongBridge as a single term with no analysis, so a search must
	 * match the whole code.
	 */
	@Field(analyze = Analyze.NO)
	@FieldBridge(impl = LongBridge.class)
	@Caption("C\u00f3digo do Logradouro")
	@ToString.Include
	private Long logradouro;

	@ManyToOne
	@JoinColumn(name = "tipologradouro")
	@Caption("Tipo Logradouro")
	private TipoLogradouro tipoLogradouro;

	/**
	 * The default analyzer tokenizes this field for full-text search, and it is also indexed for
	 * sorting, with at most 100 characters.
	 */
	@Field
	@Length(max = 100)
	@Caption("Descri\u00e7\u00e3o")
	@SortableField
	private String descricao;

	/**
	 * This flag starts as FALSE on every instance the constructor creates, and the converter
	 * stores it in a string column.
	 */
	@Caption("Correto")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean correto = Boolean.FALSE;

	@Length(max = 60)
	@Caption("Localiza\u00e7\u00e3o")
	private String localizacao;

	@Length(max = 100)
	@Caption("Descri\u00e7\u00e3o Logradouro Inicio")
	private String descLogradouroInicio;

	/**
	 * Unlike correto, this flag has no default, so it stays null until it is set.
	 */
	@Caption("Inativo")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean inativo;

	@Length(max = 100)
	@Caption("Descri\u00e7\u00e3o Anterior")
	private String descricaoAnterior;

	@Caption("Logradouro Inicio")
	private Long logradouroInicio;

	@Caption("Data Cria\u00e7\u00e3o")
	private LocalDate dataCriacao;

	@Length(max = 100)
	@Caption("Programa")
	private String programa;

	@Length(max = 250)
	@Caption("Usu\u00e1rio")
	private String usuario;

	@Caption("ID \u00danico")
	private Long idUnico;

	/**
	 * Derived and not stored, this returns the type's descricao, or an empty string when
	 * tipoLogradouro is null, and revision diffs ignore it.
	 */
	@CalculatedModel(fieldPath = "tipoLogradouroDescricao", caption = "Descri\u00e7\u00e3o do Tipo de Logradouro")
	@DiffRevisionIgnore
	public String getTipoLogradouroDescricao() {
		if (this.getTipoLogradouro() == null) {
			return "";
		}
		return this.getTipoLogradouro().getDescricao();
	}

}
