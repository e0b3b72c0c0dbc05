/*
 * JPA entity, audited by Envers, for a frontage record: street, size, depth, face, axis, number, a
 * flat square-meter value and an owned list of per-year square-meter values. Year lookups read
 * only the child list and return zero when no child has that year. merge overwrites every scalar
 * and reference with the source's values and reconciles the children inside the existing list,
 * then points any orphaned child back at this parent. copy and copyIgnoringProperties build a new
 * instance that shares references but gets id-less copies of each child.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.util.HibernateSearchDummyStringBridge;
import br.com.ralronex.tributos.util.ListUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.SortableField;
import org.springframework.beans.BeanUtils;

/**
 * Equality, hash code and toString use only id, so two instances are equal exactly when their ids
 * are equal, whatever their other fields hold.
 */
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@NoArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "TRIBIMOBILIARIOTESTADAGENERICA")
@Audited
@AuditTable("TRIBIMOBTESTADAGENERICA_AUD")
public class CadastroImobiliarioTestadaGenerica implements EloEntity<Long> {

	@Id
	@Column(name = "idkey")
	@EloSequence(applyOnMerge = true, sequenceName = "S_TRIBIMOBILIARIOTESTADAGENERI")
	private Long id;

	@Caption("Código da Testada Genérica")
	private Long codigoTestadaGenerica;

	/**
	 * The street is indexed as part of this entity for search. NOT_AUDITED makes Envers store only
	 * the foreign key in revisions, so the street entity need not be audited itself.
	 */
	@IndexedEmbedded
	@ManyToOne
	@JoinColumn(name = "LOGRADOURO_IDKEY")
	@Caption("Logradouro")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@DiffRevisionIgnoreProperties({"id", "descLogradouroInicio", "inativo", "descricaoAnterior", "logradouroInicio",
			"dataCriacao", "programa", "usuario", "idUnico"})
	private Logradouro logradouro;

	/**
	 * Size, depth and the flat value start at zero rather than null, so a new instance can be used
	 * in arithmetic without a null check.
	 */
	@Caption("Tamanho")
	private BigDecimal tamanho = BigDecimal.ZERO;

	@Caption("Profundidade")
	private BigDecimal profundidade = BigDecimal.ZERO;

	@Column(length = 10)
	@Caption("Face")
	private String face;

	/**
	 * Flat value kept apart from the per-year values; getValorM2ByExercicio never reads it.
	 */
	@Caption("Valor do metro quadrado")
	private BigDecimal valorM2 = BigDecimal.ZERO;

	/**
	 * Stored through the string converter and defaults to FALSE rather than null.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Principal")
	private Boolean principal = Boolean.FALSE;

	@ManyToOne
	@JoinColumn(name = "IDEIXO")
	@Caption("Eixo")
	private Eixo eixo;

	/**
	 * The number is indexed under the property name twice, once with the index analyzer and once
	 * with the query analyzer and bridge, plus an unanalyzed numero_sort copy that exists so
	 * results can be sorted by number.
	 */
	@Fields({
			@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_index")),
			@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query"),
					bridge = @FieldBridge(impl = HibernateSearchDummyStringBridge.class)),
			@Field(name = "numero_sort", analyze = Analyze.NO)
	})
	@SortableField(forField = "numero_sort")
	@Column(length = 10)
	@Caption("Número")
	private String numero;

	/**
	 * The parent owns the children: cascade ALL with orphanRemoval deletes a child row once it
	 * leaves this list. The foreign key column is written from this side, and the child maps the
	 * same column read-only. When loaded, the list is ordered newest year first, then by highest
	 * id.
	 */
	@NotAudited
	@Caption("Valores por Exercício")
	@OneToMany(cascade = CascadeType.ALL,
			orphanRemoval = true,
			fetch = FetchType.LAZY)
	@JoinColumn(name = "testadagenerica_idkey",
			referencedColumnName = "idkey",
			updatable = false,
			nullable = false)
	@OrderBy("exercicio DESC, id DESC")
	private List<CadastroImobiliarioTestadaGenericaExercicio> exercicios = new ArrayList<>();

	/**
	 * Uses the current year from the system clock and the default time zone.
	 */
	public BigDecimal getValorM2ByExercicio() {
		return getValorM2ByExercicio(Long.valueOf(LocalDate.now().getYear()));
	}

	/**
	 * Returns the value of the first child whose year equals the argument, in list order. After a
	 * load, a duplicate year therefore resolves to the child with the highest id. A year with no
	 * entry, or an empty list, yields zero and never null.
	 */
	public BigDecimal getValorM2ByExercicio(final Long exercicio) {
		return !exercicios.isEmpty() ? exercicios
				.stream()
				.filter(ex -> ex.getExercicio().compareTo(exercicio) == 0)
				.map(CadastroImobiliarioTestadaGenericaExercicio::getValorM2)
				.findFirst()
				.orElse(BigDecimal.ZERO) : BigDecimal.ZERO;
	}

	/**
	 * Copies every field except id and exercicios, nulls included, so a partially filled source
	 * clears fields here.
	 */
	public void merge(final CadastroImobiliarioTestadaGenerica testadaGenerica) {
		codigoTestadaGenerica = testadaGenerica.getCodigoTestadaGenerica();
		logradouro = testadaGenerica.getLogradouro();
		tamanho = testadaGenerica.getTamanho();
		profundidade = testadaGenerica.getProfundidade();
		face = testadaGenerica.getFace();
		valorM2 = testadaGenerica.getValorM2();
		principal = testadaGenerica.getPrincipal();
		eixo = testadaGenerica.getEixo();
		numero = testadaGenerica.getNumero();
		mergeExercicios(testadaGenerica.getExercicios());
	}

	/**
	 * Fills in the parent only where it is missing; children that already reference some parent
	 * keep it.
	 */
	private void updateReferenciaExercicios() {
		exercicios.forEach(ex -> {
			if (Objects.isNull(ex.getTestadaGenerica())) {
				ex.setTestadaGenerica(this);
			}
		});
	}

	/**
	 * Children are matched by getId and combined with the child's merge. The return value is
	 * ignored by merge.
	 */
	private CadastroImobiliarioTestadaGenerica mergeExercicios(final List<CadastroImobiliarioTestadaGenericaExercicio> exercicios) {
		final List<CadastroImobiliarioTestadaGenericaExercicio> respostasMerged = ListUtils.merge(this.exercicios, exercicios,
				CadastroImobiliarioTestadaGenericaExercicio::getId, CadastroImobiliarioTestadaGenericaExercicio::merge);
		// The same list instance is cleared and refilled rather than replaced, because Hibernate
		// tracks this collection for orphan removal; entries not added back get deleted.
		getExercicios().clear();
		getExercicios().addAll(respostasMerged);
		// Children taken from the source list may carry no parent yet, so the back reference is
		// set after the list is rebuilt.
		updateReferenciaExercicios();
		return this;
	}

	public CadastroImobiliarioTestadaGenerica copy() {
		// The id is left null so the copy gets a new identity. exercicios is skipped here because
		// copyIgnoringProperties copies the children separately.
		return copyIgnoringProperties("id", "exercicios");
	}

	private void addExercicio(final CadastroImobiliarioTestadaGenericaExercicio exercicio) {
		exercicio.setTestadaGenerica(this);
		exercicios.add(exercicio);
	}

	/**
	 * Retorna uma cópia da instância ignorando as propriedades informadas.
	 *
	 * @param ignoreProperties - Nomes das propriedades a serem ignoradas durante a cópia.
	 *
	 * @return a cópia da instância
	 */
	public CadastroImobiliarioTestadaGenerica copyIgnoringProperties(final String... ignoreProperties) {
		final CadastroImobiliarioTestadaGenerica testadaGenerica = new CadastroImobiliarioTestadaGenerica();
		// The copy is shallow: logradouro and eixo end up as the same objects in both instances.
		BeanUtils.copyProperties(this, testadaGenerica, ignoreProperties);
		// Each child is copied without its id and attached through addExercicio, which repoints
		// the copy's parent to the new instance.
		exercicios.stream()
				.map(CadastroImobiliarioTestadaGenericaExercicio::copy)
				.forEach(testadaGenerica::addExercicio);
		return testadaGenerica;
	}

}
