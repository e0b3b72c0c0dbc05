/*
 * Maps one row of table TribSetorQuadra as a JPA entity, with Lombok generating accessors and
 * id-only equality and toString. The id comes from sequence S_TRIBSETORQUADRA_ID through
 * EloSequence, which is applied on merge as well. Both associations hang off the TRIBSETOR_IDKEY
 * column: setor reads it directly, and loteamento combines it with the loteamento column. With
 * dynamic insert and update, Hibernate writes only non-null columns on insert and only changed
 * columns on update.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TribSetorQuadra")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@ToString(of = {"id"})
@EqualsAndHashCode(of = {"id"})
public class SetorQuadra implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "idkey")
	@EloSequence(applyOnMerge = true, sequenceName = "S_TRIBSETORQUADRA_ID")
	private Long id;
	
	// Because insertable and updatable are false, assigning a different setor here is never
	// written to TRIBSETOR_IDKEY. The quadras property of the loaded Setor is skipped in JSON, so
	// serializing a block does not pull in the sector's block list.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBSETOR_IDKEY", referencedColumnName = "idkey", insertable = false, updatable = false)
	@JsonIgnoreProperties("quadras")
	@MetaModelIgnore
	private Setor setor;
	
	// Indexed without analysis, as a facet and as sortable, so search matches and sorting use the
	// whole stored value. It is required and holds at most 20 characters.
	@Field(analyze = Analyze.NO) @Facet
	@Column
	@NotNull
	@Length(max = 20)
	@Caption("Quadra")
	@SortableField
	private String quadra;
	
	// Stored as text through BooleanToStringConverter. New instances start at false, so with
	// dynamic insert this column is still sent on insert because the value is non-null.
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Aprovada")
	private Boolean aprovada = false;
	
	@Length(max = 15)
	@Caption("Quadra Fiscal")
	private String quadraFiscal;
	
	@Column(name = "distrito")
	@Caption("Código do distrito")
	private String codigoDistrito;
	
	@Column(name = "setor")
	@Caption("Código do setor")
	private String codigoSetor;
	
    // Loteamento is joined by the sector of this block plus the loteamento column
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        // The first join key is a formula matching this row's TRIBSETOR_IDKEY against Loteamento's
        // TRIBSETOR_IDKEY. As a result, a loteamento code resolves only within the block's own
        // sector, even when the same code exists in other sectors.
        @JoinColumnOrFormula(formula = @JoinFormula(value = "TRIBSETOR_IDKEY", referencedColumnName = "TRIBSETOR_IDKEY")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "loteamento", referencedColumnName = "loteamento"))
    })
    @Caption("Loteamento")
    private Loteamento loteamento;
	
    @Length(max = 500)
    @Caption("Observação")
    private String observacao;
}
