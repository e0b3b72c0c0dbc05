/*
 * JPA entity for the settings of one installment arrangement: installment counts and limits,
 * discounts, financing interest, revenue and report links, validity dates and blocking flags.
 * Lombok generates the accessors and constructors, and equality uses only the id. The child lists
 * cascade every operation and remove orphans, so their rows are saved and deleted through this
 * entity. Several revenue and act links combine this row's entidade and exercicio values with one
 * column, so changing either value changes which rows they resolve to. Helper methods derive the
 * next child sequence numbers, the oldest allowed boleto date and a small DTO.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static javax.persistence.CascadeType.ALL;
import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.ParamParcelamentoDTO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.validator.constraints.Length;
import org.springframework.util.CollectionUtils;

@Data
@Entity
@Table(name = "TRIBPARAMPARCELAMENTO")
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class ParamParcelamento implements EloEntity<Long>, Serializable {

	/**
	 * The id comes from the named sequence through the core EloSequence annotation.
	 */
	@Id
    @EloSequence(sequenceName = "S05IDPARAMETROPARCELAMENTO")
    @Column(name = "idparametroparcelamento")
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;
	/**
	 * New instances default to the PARCELAMENTO type.
	 */
	@ToString.Include
	private TipoParcelamento tipo = TipoParcelamento.PARCELAMENTO;
	@Column(name = "descricao")
	@Length(max = 250)
	@NotNull
	@ToString.Include
	private String descricao;
	@ManyToOne
	@JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducao;
	@ManyToOne
	@JoinColumn
	private FormaCorrecao formaCorrecao;
	/**
	 * The act is keyed by this row's entidade plus the fundamentolegal column, so both must be set
	 * for the link to resolve.
	 */
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "fundamentolegal", referencedColumnName = "idato")) })
	private Ato ato;
	private Long numeroParcela;
	private Long numeroParcelaRequerimento;
	@Column(name = "numeroparcelaporsituacao")
	private Boolean numeroParcelaSituacao;
	@Column(name = "numeroparcelaporvalor")
	private Boolean numeroParcelaValor;
	private Boolean cobraExpediente;
	private Long entidade;
	@ToString.Include
	private Long exercicio;
	/**
	 * Each Tributo link is keyed by three values: entidade and exercicio read from this row by
	 * formula, and the column naming the receita. Because entidade and exercicio come from
	 * formulas, they are written only through their own fields.
	 */
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaexpediente", referencedColumnName = "receita"))})
	private Tributo taxaExpediente;
	/**
	 * Money fields start at zero rather than null, so a new parameter set carries no charge,
	 * minimum or discount until one is set.
	 */
	private BigDecimal valorExpediente = BigDecimal.ZERO;
	private BigDecimal valorMinimoParcela = BigDecimal.ZERO;
	private ParcelamentoTipoDesconto tipoDesconto;
	private FormaCobrancaJurosParcelamento tipoJurosFinanciamento;
	/**
	 * Required, non-blank text of up to 4000 characters; validation rejects an empty string.
	 */
	@NotBlank
	@Length(max = 4000)
	private String filtroDebito;
	@Column(name = "jurosFinanSobreCorrecao")
	private Boolean jurosFinanciamentoSobreCorrecao;
	@Column(name = "jurosFinanSobreJuros")
	private Boolean jurosFinanciamentoSobreJuros;
	@Column(name = "jurosFinanSobreMulta")
	private Boolean jurosFinanciamentoSobreMulta;
	@Column(name = "jurosFinanSobrePrincipal")
	private Boolean jurosFinanciamentoSobrePrincipal;
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaJurosFinan", referencedColumnName = "receita"))})
	private Tributo tributoJurosFinanciamento;
	@Column(name = "taxaUnicaJurosFinan")
	private BigDecimal taxaUnicaJurosFinanciamento = BigDecimal.ZERO;
	private Boolean entradaValorIgual;
	/**
	 * The report key is a fixed module literal plus two columns. IGNORE loads a reference whose
	 * row does not exist as null instead of failing, and the same holds for the other Relatorio
	 * links.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tiporelatorio", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorio", referencedColumnName = "relatorio"))
	})
	private Relatorio relatorio;
	@Column(name = "sequenciaemissao")
	private Long sequenciaEmissaoRelatorio;
	private BigDecimal descontoPrincipal = BigDecimal.ZERO;
	private BigDecimal descontoJuros = BigDecimal.ZERO;
	private BigDecimal descontoMulta = BigDecimal.ZERO;
	private BigDecimal descontoCorrecao = BigDecimal.ZERO;
	/**
	 * Starts as FALSE, so a new instance reports itself as active through getAtivo.
	 */
	private Boolean desativado = FALSE;
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaDesconto", referencedColumnName = "receita"))})
	private Tributo tributoDesconto;
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaDescontoJuros", referencedColumnName = "receita"))})
	private Tributo tributoDescontoJuros;
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaDescontoMulta", referencedColumnName = "receita"))})
	private Tributo tributoDescontoMulta;
	@ManyToOne(fetch = LAZY)
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receitaDescontoCorrecao", referencedColumnName = "receita"))})
	private Tributo tributoDescontoCorrecao;
	/**
	 * Same key shape as relatorio, but it reads the boleto report columns.
	 */
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tipoRelatorioBloqueto", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorioBloqueto", referencedColumnName = "relatorio"))})
	private Relatorio relatorioBoleto;
	private Boolean parcelamentoIndividual;
	@Column(name = "descontopagtoavista")
	private BigDecimal descontoPagamVista = BigDecimal.ZERO;
	@ManyToOne
	@JoinColumn(name = "motivodescontoquitacao", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducaoQuitacao;
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tipoRelatorioBloquetoCarne", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorioBloquetoCarne", referencedColumnName = "relatorio"))})
	private Relatorio relatorioCarne;
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tipoRelatorioSimulacao", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorioSimulacao", referencedColumnName = "relatorio"))})
	private Relatorio relatorioSimulacao;
	@NotFound(action = NotFoundAction.IGNORE)
	@ManyToOne
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "tipoRelatorioSitContrato", referencedColumnName = "tiporelatorio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "relatorioSituacaoContrato", referencedColumnName = "relatorio"))})
	private Relatorio relatorioSituacaoContrato;
	private Boolean utilizaSac;
	@ManyToOne
	@JoinColumn(name = "motivoestorno", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoEstorno;
	private Long numeroParcelasVencidas;
	@ManyToOne
	@JoinColumn
	private FormaPagamento formaPagamento;
	private Boolean utilizaExercicioLogado;
	@ManyToOne
    @JoinColumn(name = "motivoDescontoFinan", referencedColumnName = "motivodesconto")
	private MotivoDeducao motivoDeducaoFinanciamento;
	private Boolean bloqueioJudicial;
	@ManyToOne
	@JoinColumn
	private SituacaoParcelamento situacao;
	@ManyToOne
	@JoinColumn(name = "modelobloqueto")
	private ModeloBoleto modeloBoleto;
	/**
	 * Stored as a number rather than a date; the code shown here gives it no meaning.
	 */
	private Long dataVencimento;
	@Column(name = "datavigenciainicial")
	private LocalDate inicioVigencia;
	@Column(name = "datavigenciafinal")
	private LocalDate fimVigencia;
	private Boolean disponivelCidadao;
	@Length(max = 4000)
	private String termoConfissaoDivida;
	@Column(name = "inscrevedebitosda")
	private Boolean inscreveDebitosDa;

	/**
	 * With orphanRemoval, removing an element from this list deletes its row on flush. Change the
	 * list contents in place rather than assigning a new list, because Hibernate tracks the
	 * managed collection instance.
	 */
	@OneToMany(mappedBy = "id.parametroParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoEntrada> entradas = new ArrayList<>();
	@OneToMany(mappedBy = "id.parametroParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoParcelaSituacao> parcelasSituacao = new ArrayList<>();
	@OneToMany(mappedBy = "id.parametroParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoParcelaPorValor> parcelasPorValor = new ArrayList<>();
	@OneToMany(mappedBy = "id.parametroParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoDescontoParcela> descontosPorParcela = new ArrayList<>();
	/**
	 * Unlike the lists above, which map through the embedded id, these children point back to this
	 * entity through a plain field.
	 */
	@OneToMany(mappedBy = "parametroParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoDescontoDivida> descontosPorDivida = new ArrayList<>();
	@OneToMany(mappedBy = "paramParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoOutrasTaxas> outrasTaxas = new ArrayList<>();
	@OneToMany(mappedBy = "paramParcelamento", cascade = ALL, orphanRemoval = true)
	private List<ParamParcelamentoValorMinimo> valoresMinimos = new ArrayList<>();
	@Column(name = "valorMinimoParcelamento")
	private BigDecimal valorMinimoParcelamento = BigDecimal.ZERO;
	@Column(name = "quantidademaximaparcelamento")
	private Long quantidadeMaximaParcelamento;
	@Column(name = "porcontribuinte")
	private Boolean porContribuinte;
	@Column(name = "utilizaperiodo30diasreparc")
	private Boolean utilizaPeriodo30DiasReparc;
	@Column(name = "utilizadatavencreparc")
	private Boolean utilizaDataVencReparc;
	@Column(name = "vencimentoultimodiautil")
	private Boolean vencimentoUltimoDiaUtil;
	/**
	 * The carne blocking flags default to FALSE, so generation stays allowed until one is switched
	 * on.
	 */
	@Column(name = "bloqueiageracaocarne")
	private Boolean bloqueiaGeracaoCarne = FALSE;
	@Column(name = "enviaemailestornocontrato")
	private Boolean enviaEmailEstornoContrato;
	@Column(name = "templateemailestornocontrato")
	private String templateEmailEstornoContrato;
	/**
	 * Count of months, counting the current one, that boletos may cover; null or zero turns the
	 * limit off (see getDataPermitidaMaisAntiga).
	 */
	private Long qtdeMesesAtualAnterioresBoleto;
	@Column(name = "bloqueiaparcelamentoparcialcda")
	private Boolean bloqueiaParcelamentoParcialCda;
	@Column(name = "bloqueiageracaocarneporparcela")
	private Boolean bloqueiaGeracaoCarnePorParcela = FALSE;
	@Column(name = "bloqueiageracaocarnepriparc")
	private Boolean bloqueiaGeracaoCarnePrimeiraParcela = FALSE;
	@Column(name = "bloqueiageracaocarnenumparcela")
	private Long bloqueiaGeracaoCarneNumeroParcelas;

	/**
	 * Returns null when the month limit is off. Otherwise it steps back one month less than the
	 * count, because the current month is included: a count of 3 gives the same day of the month
	 * two months before today, and a count of 1 gives today.
	 */
	public LocalDate getDataPermitidaMaisAntiga() {
		if (!utilizaQtdeMesesAtualAnterioresBoleto()) {
			return null;
		}
		// Cannot go below zero here, because the guard above ensures the count is at least 1.
		var qtdeAnteriores = qtdeMesesAtualAnterioresBoleto - 1;
		return LocalDate.now().minusMonths(qtdeAnteriores);
	}

	/**
	 * Null and non-positive values both mean the limit is not in use, which lets callers skip a
	 * separate null check.
	 */
	public boolean utilizaQtdeMesesAtualAnterioresBoleto() {
		return Objects.nonNull(qtdeMesesAtualAnterioresBoleto) && qtdeMesesAtualAnterioresBoleto > 0;
	}

	/**
	 * Treats null as false. It sits beside the Lombok getter, which returns the raw Boolean.
	 */
	public boolean enviaEmailEstornoContrato() {
		return TRUE.equals(enviaEmailEstornoContrato);
	}

	/**
	 * Next entrada number is the highest existing number plus one. Children with a null id or a
	 * null entrada count as 0. With entradas 1 and 3 the result is 4, and an empty list gives 1.
	 */
	public Long getNumeroProximaEntrada() {
		return getEntradas().stream()
				.map(entrada -> {
					// Since the id is already known to be non-null here, the whole condition comes
					// down to both id and entrada being non-null.
					if (entrada.getId() != null && (entrada.getId() == null || entrada.getId().getEntrada() != null)) {
						return entrada.getId().getEntrada();
					}

					return 0L;
				})
				.reduce(Long::max)
				.orElse(0L) + ACRESCIMO_DE_SEQUENCIA;
	}

	/**
	 * Same rule for discount-by-installment rows, using their sequence: sequences 2 and 5 give 6,
	 * and an empty list gives 1.
	 */
	public Long getSequenciaProximoDescontoPorParcela() {
		return getDescontosPorParcela().stream()
				.map(desconto -> {
					if (desconto.getId() != null && (desconto.getId() == null || desconto.getId().getSequencia() != null)) {
						return desconto.getId().getSequencia();
					}

					return 0L;
				})
				.reduce(Long::max)
				.orElse(0L) + ACRESCIMO_DE_SEQUENCIA;
	}

	/**
	 * Replaces the Lombok getter and sorts the managed list in place by the elements' natural
	 * order on every read. Callers always see it ordered, and Hibernate sees the reordered list.
	 * The elements must be mutually comparable, or the sort throws.
	 */
	public List<ParamParcelamentoParcelaSituacao> getParcelasSituacao() {
		// The empty check also covers a null list, which is returned unchanged.
		if (!CollectionUtils.isEmpty(parcelasSituacao)) Collections.sort(parcelasSituacao);
		return parcelasSituacao;
	}

	/**
	 * Copies only id, description, citizen availability, debt confession text and the active
	 * state. The active state is derived from desativado, so it needs that flag to be non-null.
	 */
	public ParamParcelamentoDTO toDto() {
		var dto = new ParamParcelamentoDTO();
		dto.setId(getId());
		dto.setDescricao(getDescricao());
		dto.setDisponivelCidadao(getDisponivelCidadao());
		dto.setTermoConfissaoDivida(getTermoConfissaoDivida());
		dto.setAtivo(getAtivo());
		return dto;

	}

	/**
	 * Inverse of desativado. The negation unboxes the flag, so it needs a non-null value, which
	 * the FALSE default provides for new instances.
	 */
	public Boolean getAtivo() {
		return !getDesativado();
	}

	/**
	 * Stores the negated value in desativado, so the argument must be non-null.
	 */
	public void setAtivo(Boolean ativo) {
		setDesativado(!ativo);
	}

	/**
	 * Step added to the highest existing sequence when numbering the next child row.
	 */
	private static final Long ACRESCIMO_DE_SEQUENCIA = 1L;
}
