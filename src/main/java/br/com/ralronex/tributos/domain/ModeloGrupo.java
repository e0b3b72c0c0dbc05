/*
 * Maps a group of form fields to the TRIBMODELOGRUPO table, audited by Envers, owning its
 * ModeloCampo rows through a cascaded list. Lombok builds the accessors and toString; toString
 * prints the field list, which ModeloCampo does not print back. Equality and hash use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
@Entity
@EqualsAndHashCode(of = {"id"})
@Table(name = "TRIBMODELOGRUPO")
@Audited
public class ModeloGrupo implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "S_TRIBMODELOGRUPO_ID", applyOnMerge = true)
	@Column(name = "idkey")
	private Long id;

	@Setter
	@Column(name = "modelogrupo")
	@NotNull
	private Long modeloGrupo;

	@Setter
	@NotEmpty
	@Length(max = 50)
	@Caption("Descrição")
	private String descricao;

	@Caption("Ordem")
	private Long ordem;

	// Like segmento below, stored as a string through the converter and starting as FALSE.
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Fixo")
	private Boolean fixo = Boolean.FALSE;

	// Column pagina, at most one character long.
	@Column(name = "pagina")
	@Length(max = 1)
	private String paginaModeloGrupo;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Segmento")
	private Boolean segmento = Boolean.FALSE;

	// Cascade saves new fields with the group, and orphanRemoval deletes a field removed from this
	// list. The join column comes from ModeloCampo.modeloGrupo, so each added field must point
	// back to this group.
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "modeloGrupo")
	@AuditJoinTable(name = "TRIBMODELOCAMPO_GRUPO_AUD")
	@Caption("Modelo Campo")
	private final List<ModeloCampo> modeloCampos = new ArrayList<>();

	// Returns the same id field, satisfying EloEntity.
	@Override
	public Long getId() {
		return id;
	}

}
