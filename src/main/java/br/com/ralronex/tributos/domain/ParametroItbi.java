/*
 * Holds one persisted set of ITBI settings: deadlines, default revenue codes and rates for each
 * payment mode, flags that steer transfers, report templates and rate tables. New instances start
 * with flags FALSE, the active flag TRUE and rates ZERO, so unset values save as those defaults
 * rather than null. The three rate lists share one child table and are split by a type column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAplicacaoAliquotaItbi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Where;
import org.hibernate.validator.constraints.Length;

/**
 * The persistent class for the TRIBPARAMETROITBI database table.
 * 
 */
@Entity(name = "TribParametroItbi")
@Table(name = "TRIBPARAMETROITBI")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ParametroItbi implements EloEntity<Long> {

	/**
	 * Equality, hash code and toString use only this id, so they change once the sequence assigns
	 * it on persist.
	 */
	@Id
	@EloSequence
	@Caption("Parametro ITBI")
	@Column(name = "parametroitbi")
	private Long id;

	@Length(max = 100)
	@Column(length = 100)
	@Caption("Descrição")
	private String descricao;

	/**
	 * The converter stores this flag as text. Flags without a converter use the provider's default
	 * Boolean mapping, so flags may differ in column type.
	 */
	@Caption("Ativo")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean ativo = Boolean.TRUE;

	@Caption("Prazo de Pagamento")
	@Column(name = "prazopagto")
	private Long prazoPagamento;

	@Caption("Prazo de Deferimento")
	@Column(name = "prazodeferimento")
	private Long prazoDeferimento;

	@Caption("Data de Envio da Declaração")
	@Column(name = "utilizadtenviodeclaracao")
	private Boolean utilizaDtEnvioDeclaracao = Boolean.FALSE;

	/**
	 * The field name differs from its column, so queries by column must use guiarecolhimento.
	 */
	@Column(name = "guiarecolhimento")
	private Long divida;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idparametroparcelamento")
	private ParamParcelamento parametroParcelamento;

	@Column(name = "receitapadrao")
	private String tributoPadrao;

	@Column(name = "aliquota")
	private BigDecimal aliquotaPadrao = BigDecimal.ZERO;

	@Column(name = "receitafinancavista")
	private String tributoAVista;

	@Column(name = "aliquotafinancavista")
	private BigDecimal aliquotaAVista = BigDecimal.ZERO;

	@Column(name = "RECEITAFINANC")
	private String tributoFinanciado;

	@Column(name = "ALIQUOTAFINANC")
	private BigDecimal aliquotaFinanciado = BigDecimal.ZERO;

	@Column(name = "receitaanuencia")
	private String tributoAnuencia;

	/**
	 * Without a column annotation, the column name comes from the field name under the active
	 * naming strategy.
	 */
	private BigDecimal aliquotaAnuencia = BigDecimal.ZERO;

	@Column(name = "todasunidades")
	private Boolean transfereTodasUnidades = Boolean.FALSE;

	@Column(name = "transfunidenglobadas")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean transfereUnidadesEnglobadas = Boolean.FALSE;

	@Column(name = "transfsemdebito")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean transfereSemPagamento = Boolean.FALSE;

	@Column(name = "informaprotocolo")
	private Boolean informaProtocolo = Boolean.FALSE;

	@Column(name = "alteradatareferencia")
	private Boolean alteraDataRefenciaBoleto = Boolean.FALSE;

	@Column(name = "gerareceitasformacalculo")
	private Boolean utilizaFormulaCalculo = Boolean.FALSE;

	@Column(name = "mostraavisodebito")
	private Boolean mostraAvisoDebito = Boolean.FALSE;

	@Column(name = "transferirresponsavel")
	private Boolean transfereSomenteResponsavel = Boolean.FALSE;

	@Column(name = "transfautomatica")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean transfereAutomaticamente = Boolean.FALSE;

	@Column(name = "mantemisencoes")
	private Boolean mantemIsencoes = Boolean.FALSE;

	/**
	 * Relatorio is joined on three columns: the module fixed to the literal '05' plus two stored
	 * columns. Because of IGNORE, a pair of columns with no matching report loads as null instead
	 * of throwing.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas(value = { @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatoriobloqueto", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatoriobloqueto", referencedColumnName = "relatorio")) })
	private Relatorio modeloBoleto;

	/**
	 * Same three-part join as the slip template, using the carnê columns.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas(value = { @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatoriobloquetocarne", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatoriobloquetocarne", referencedColumnName = "relatorio")) })
	private Relatorio modeloCarne;

	/**
	 * Same three-part join, using the exemption columns. It resolves to null when no report
	 * matches.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas(value = { @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatorioisencao", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorioisencao", referencedColumnName = "relatorio")) })
	private Relatorio termoIsencao;

	@Column(name = "utilizaraliquotaporvalor")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean utilizaAliquotaDiferenciadaTipoNormal = Boolean.FALSE;

	/**
	 * Stored by enum constant name, so renaming a constant leaves existing rows unreadable.
	 */
	@Column(name = "tipoaliquotadifnormal")
	@Enumerated(EnumType.STRING)
	private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaNormal;

	/**
	 * All three rate lists use the parametroitbi column on the same child table. The where clause
	 * filters only what is loaded. A child added here must carry tipoAliquota NORMAL, or after a
	 * reload it shows up in another list or in none. With orphanRemoval, a child taken out of the
	 * list is deleted. The list should be changed in place, because Hibernate rejects a replaced
	 * delete-orphan collection on flush.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumnOrFormula(column = @JoinColumn(name = "parametroitbi"))
	@Where(clause = "tipoAliquota = 'NORMAL'")
	private List<ParametroItbiAliquota> aliquotasNormal = new ArrayList<>();

	@Column(name = "utilizaraliquotaporvlrfinanvis")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean utilizaAliquotaDiferenciadaTipoFinanciadoAVista = Boolean.FALSE;

	@Column(name = "tipoaliquotadiffinanciadovista")
	@Enumerated(EnumType.STRING)
	private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaFinanciadoAVista;

	/**
	 * Filled only with children whose tipoAliquota is FINANCIADO_A_VISTA. The same rules on type,
	 * removal and replacement apply as for the normal list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumnOrFormula(column = @JoinColumn(name = "parametroitbi"))
	@Where(clause = "tipoAliquota = 'FINANCIADO_A_VISTA'")
	private List<ParametroItbiAliquota> aliquotasFinanciadoAVista = new ArrayList<>();

	@Column(name = "utilizaraliquotaporvalorfinanc")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean utilizaAliquotaDiferenciadaTipoFinanciado = Boolean.FALSE;

	@Column(name = "tipoaliquotadiffinanciado")
	@Enumerated(EnumType.STRING)
	private TipoAplicacaoAliquotaItbi tipoAliquotaDiferenciadaFinanciado;

	/**
	 * Filled only with children whose tipoAliquota is FINANCIADO. It follows the same cascade and
	 * orphan rules.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumnOrFormula(column = @JoinColumn(name = "parametroitbi"))
	@Where(clause = "tipoAliquota = 'FINANCIADO'")
	private List<ParametroItbiAliquota> aliquotasFinanciado = new ArrayList<>();
	
	/**
	 * The join targets the motivodesconto column of MotivoDeducao, not necessarily its identifier.
	 * Loading is lazy, so reading this outside an open session can fail.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idmotivodeducaoexercicio", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducaoPadraoExercicio;
	
	/**
	 * Uses the same lazy, motivodesconto-based join as the exercise default, kept in its own
	 * column for active debt.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idmotivodeducaodividaativa", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducaoPadraoDividaAtiva;
	
	/**
	 * The converter stores this flag as text. Its two companion values below default to ZERO.
	 */
	@Column(name = "usaaliquotageralfinan")
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean usaAliquotaGeralFinanciado = Boolean.FALSE;
	
	@Column(name = "aliquotageralvalorfinan")
	private BigDecimal aliquotaGeralValorFinanciado = BigDecimal.ZERO;
	
	@Column(name = "aliquotageralaliquotafinan")
	private BigDecimal aliquotaGeralAliquotaFinanciado = BigDecimal.ZERO;

}
