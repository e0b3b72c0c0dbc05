/*
 * Persists one row of table tribdocumentoitemcertidao as a JPA entity keyed by a five-part
 * composite id. Scalar fields map straight to columns, and two boolean flags are stored as text
 * through a converter. The parent Documento is reached through a lazy, read-only association that
 * reuses four of the id columns, so the id alone decides which document a saved item belongs to.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code rest only on id, so an item whose id is set or changed after it goes into
 * a hash-based collection will no longer be found there; toString skips documento so printing an
 * item never triggers the lazy load.
 */
@Table(name = "tribdocumentoitemcertidao")
@Entity
@Getter
@Setter
@ToString(exclude = "documento")
@EqualsAndHashCode(of = "id")
public class DocumentoCertidaoItem implements EloEntity<DocumentoCertidaoItemId> {

	@EmbeddedId
	private DocumentoCertidaoItemId id;

	private BigDecimal area;

	private Long tipoConstrucao;

	@Column(name = "dataaprovacao")
	private LocalDate dataAprovacao;

	@Column(name = "anoalvara")
	private Long anoAlvara;

	@Column(name = "anohabitese")
	private Long anoHabitese;

	/**
	 * Stored through BooleanToStringConverter as a text column; the FALSE initializer only applies
	 * to instances built with new, while loaded rows take the column value.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean regular = Boolean.FALSE;

	private LocalDate expedicao;

	@Column(name = "nroalvara")
	private String numeroAlvara;

	@Column(name = "nrohabitese")
	private String numeroHabitese;

	private Long utilizacao;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean atualizado = Boolean.FALSE;

	@Column(name = "areafiscalizada")
	private BigDecimal areaFiscalizada;

	@Column(name = "tiposegmento")
	private Long tipoSegmento;

	private Long situacao;

	@Column(name = "situacaodesc")
	private String situacaoDesc;

	@Column(name = "datahabitese")
	private LocalDate dataHabitese;

	@Column(name = "areacoberta")
	private BigDecimal areaCoberta;

	@Column(name = "areacoberta_aprovada")
	private BigDecimal areaCobertaAprovada;

	@Column(name = "areacoberta_concluida")
	private BigDecimal areaCobertaConcluida;

	@Column(name = "areacoberta_renovar")
	private BigDecimal areaCobertaRenovar;

	@Column(name = "areacoberta_parcial")
	private BigDecimal areaCobertaParcial;

	@Column(name = "areacoberta_acumulada")
	private BigDecimal areaCobertaAcumulada;

	@Column(name = "areacoberta_aconcluir")
	private BigDecimal areaCobertaAConcluir;

	@Column(name = "areacoberta_existente")
	private BigDecimal areaCobertaExistente;

	@Column(name = "areacoberta_demolida")
	private BigDecimal areaCobertaDemolida;

	@Column(name = "areacoberta_remanescente")
	private BigDecimal areaCobertaRemanescente;

	@Column(name = "areadescoberta")
	private BigDecimal areaDescoberta;

	@Column(name = "areadescoberta_aprovada")
	private BigDecimal areaDescobertaAprovada;

	@Column(name = "areadescoberta_concluida")
	private BigDecimal areaDescobertaConcluida;

	@Column(name = "areadescoberta_renovar")
	private BigDecimal areaDescobertaRenovar;

	@Column(name = "areadescoberta_parcial")
	private BigDecimal areaDescobertaParcial;

	@Column(name = "areadescoberta_acumulada")
	private BigDecimal areaDescobertaAcumulada;

	@Column(name = "areadescoberta_aconcluir")
	private BigDecimal areaDescobertaAConcluir;

	@Column(name = "areadescoberta_existente")
	private BigDecimal areaDescobertaExistente;

	@Column(name = "areadescoberta_demolida")
	private BigDecimal areaDescobertaDemolida;

	@Column(name = "areadescoberta_remanescente")
	private BigDecimal areaDescobertaRemanescente;

	private Long codigo;

	private Long padrao;

	@Column(name = "anoconstrucao")
	private Long anoConstrucao;

	/**
	 * Read-only view of the parent: the four join columns are also fields of the embedded id, so
	 * they are marked non-insertable and non-updatable to stop the same columns being written
	 * twice; assigning another Documento here does not move the item, only changing id does, and
	 * JsonIgnore keeps serialization off the lazy proxy.
	 */
	@MetaModelIgnore
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "entidade", insertable = false, updatable = false, referencedColumnName = "entidade"),
			@JoinColumn(name = "exercicio", insertable = false, updatable = false, referencedColumnName = "exercicio"),
			@JoinColumn(name = "tipodocumento", insertable = false, updatable = false, referencedColumnName = "tipodocumento"),
			@JoinColumn(name = "documento", insertable = false, updatable = false, referencedColumnName = "documento") })
	private Documento documento;

	/**
	 * Explicit accessors satisfy EloEntity's typed contract over the embedded id.
	 */
	@Override
	public void setId(final DocumentoCertidaoItemId id) {
		this.id = id;
	}

	@Override
	public DocumentoCertidaoItemId getId() {
		return id;
	}

}
