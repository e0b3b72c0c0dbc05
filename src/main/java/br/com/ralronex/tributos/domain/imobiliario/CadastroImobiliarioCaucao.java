/*
 * JPA entity for one release-history row of a Caucao. It records whether the caução was released,
 * the release date and the user name, linked to the CadastroGeral registration it belongs to.
 * liberado starts as FALSE on new instances and is stored as text through
 * BooleanToStringConverter. Unlike the bulletin entities, it has no Envers auditing, and equality
 * and hash code rely on id alone.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Caucao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Armazena o histórico da caução.
 */
@Entity
@Table(name = "TRIBIMOBILIARIOCAUCAO")
@ToString(exclude = "cadastroGeral")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class CadastroImobiliarioCaucao implements EloEntity<Long> {

	/**
	 * id.
	 */
	@Id
	@EloSequence(sequenceName = "S_TRIBIMOBILIARIOCAUCAO_ID", applyOnMerge = true)
	@Column(name = "idkey")
	private Long id;

	/**
	 * caução que foi liberada.
	 */
	@ManyToOne
	@JoinColumn(name = "TRIBCAUCAO_IDKEY")
	private Caucao caucao;
	
	
	/**
	 * indica se a caução foi ou não liberada.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Liberado")
	private Boolean liberado = Boolean.FALSE;

	/**
	 * data em que a caução foi liberada.
	 */
	private LocalDate dataLiberacao;

	/**
	 * usuário que realizou a liberação da caução
	 */
	@Column(length = 250)
	private String usuario;

	/**
	 * Inscrição
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@MetaModelIgnore
	@JoinColumns({
			// The registration is joined through two columns, tipoCadastro and cadastroGeral, each
			// matched to the CadastroGeral column of the same name. The link loads lazily and is
			// excluded from JSON and from toString, so printing or serialising this entity does
			// not pull in the registration.
			@JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
			@JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral") })
	private CadastroGeral cadastroGeral;

}
