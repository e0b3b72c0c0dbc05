/*
 * Maps a real-estate registration record as a JPA entity that extends CadastroGeral through a
 * joined table, is audited with Envers and is indexed with Hibernate Search. Beyond its own
 * columns it owns child collections (situações, testadas, segmentos, profundidades, áreas verdes
 * and others) that cascade with it, all but one removing orphans. Two merge paths copy chosen
 * fields from an incoming instance and reconcile its child lists in place through a shared
 * ListUtils.merge helper, keyed by id, sequência or código. copy builds a fresh instance whose
 * child items are duplicated one by one, and derived getters feed index fields, facets and DTOs,
 * falling back to empty strings when a source is missing.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.CalculatedModel;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;
import br.com.ralronex.tributos.domain.Zoneamento;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioCopiaDTO;
import br.com.ralronex.tributos.hibernatesearch.bridge.BigDecimalToIntegerFieldBridge;
import br.com.ralronex.tributos.hibernatesearch.bridge.BigDecimalToStringFieldBridge;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.DecimalMin;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.FacetEncodingType;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;
import org.springframework.util.Assert;

/**
 * Stored in its own table and joined to the CadastroGeral row by TRIBCADASTROGERAL_IDKEY, so both
 * rows share one key. DynamicInsert and DynamicUpdate make Hibernate write only non-null columns
 * on insert and only changed columns on update. No field here is marked for inclusion in toString,
 * equals or hashCode, so those results come only from the superclass part.
 */
@Entity
@Indexed
@Table(name = "TRIBCADASTROIMOBILIARIO")
@Audited
@PrimaryKeyJoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class CadastroImobiliario extends CadastroGeral {

	/**
	 * Indexed with the custom consideraSomenteAlfaNumericos analyzer, the same one used for
	 * inscricaoCadastralAnterior and matricula, so all three are tokenized alike for search.
	 */
	@Field(analyzer = @Analyzer(definition = "consideraSomenteAlfaNumericos"))
	@Column(length = 40)
	@Caption("Inscrição Cadastral")
	private String inscricaoCadastral;

	@Field(analyzer = @Analyzer(definition = "consideraSomenteAlfaNumericos"))
	@Column(length = 50)
	@Caption("Inscrição Cadastral Anterior")
	private String inscricaoCadastralAnterior;

	@Column(name = "TRECHO_INSCRICAOCADASTRAL")
	@Caption("Trecho Inscrição Cadastral")
	private Long trechoInscricaoCadastral;

	/**
	 * Joined on Quadricula's QUADRICULA column rather than its primary key. NOT_AUDITED target
	 * mode lets Envers store the reference in revisions without the Quadricula itself being
	 * audited.
	 */
	@IndexedEmbedded
	@ManyToOne
	@JoinColumn(name = "QUADRICULA_INSCRICAOCADASTRAL", referencedColumnName = "QUADRICULA")
	@Caption("Quadrícula Inscrição Cadastral")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	private Quadricula quadriculaLocalizacao;

	/**
	 * Joined on Distrito's DISTRITO column; excluded from JSON output, so callers that need it
	 * must read it from the entity.
	 */
	@IndexedEmbedded
	@ManyToOne
	@JoinColumn(name = "DISTRITO_INSCRICAOCADASTRAL", referencedColumnName = "DISTRITO")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@Caption("Distrito Inscrição Cadastral")
	@DiffRevisionIgnoreProperties({"setores", "id"})
	@JsonIgnore
	private Distrito distritoLocalizacao;

	/**
	 * The TRIBSETOR_IDKEY column held here is also read by the join formula of quadraLocalizacao,
	 * so the setor chosen here decides which quadra that association resolves to.
	 */
	@IndexedEmbedded
	@ManyToOne
	@JoinColumn(name = "TRIBSETOR_IDKEY")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@Caption("Setor Inscrição Cadastral")
	@JsonIgnoreProperties("quadras")
	@DiffRevisionIgnoreProperties({"id", "distrito", "quadras"})
	@JsonIgnore
	private Setor setorLocalizacao;

	/**
	 * Resolved through two columns: TRIBSETOR_IDKEY, read as a formula and therefore never written
	 * through this association, and QUADRA_INSCRICAOCADASTRAL matched against QUADRA. Setting a
	 * new setorLocalizacao while keeping the same quadra code makes this point to a different
	 * SetorQuadra. Not audited, so Envers keeps no history of this reference.
	 */
	@IndexedEmbedded
	@ManyToOne
	@JoinColumnsOrFormulas(value = {
			@JoinColumnOrFormula(formula = @JoinFormula(value = "TRIBSETOR_IDKEY", referencedColumnName = "TRIBSETOR_IDKEY")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "QUADRA_INSCRICAOCADASTRAL", referencedColumnName = "QUADRA"))
	})
	@NotAudited
	@Caption("Quadra Inscrição Cadastral")
	@JsonIgnoreProperties("setor")
	@DiffRevisionIgnoreProperties({"id", "aprovada", "quadraFiscal", "codigoDistrito", "codigoSetor", "loteamento", "observacao"})
	@JsonIgnore
	private SetorQuadra quadraLocalizacao;

	/**
	 * Indexed unanalyzed under loteLocalizacao_sort so results can be sorted by the exact stored
	 * text; unidadeLocalizacao below follows the same pattern.
	 */
	@Column(length = 20, name = "LOTE_INSCRICAOCADASTRAL")
	@Caption("Lote Inscrição Cadastral")
	@Field(name = "loteLocalizacao_sort", analyze = Analyze.NO)
	@SortableField(forField = "loteLocalizacao_sort")
	private String loteLocalizacao;

	@Column(length = 15, name = "UNIDADE_INSCRICAOCADASTRAL")
	@Caption("Unidade Inscrição Cadastral")
	@Field(name = "unidadeLocalizacao_sort", analyze = Analyze.NO)
	@SortableField(forField = "unidadeLocalizacao_sort")
	private String unidadeLocalizacao;

	/**
	 * The fiscalização fields are plain text descriptions kept beside the localização references;
	 * validaCamposFiscalizacao fills any that are null from their localização counterparts.
	 */
	@Column(length = 15, name = "UNIDADE_DESCR")
	@Caption("Unidade Inscrição Cadastral")
	private String unidadeFiscalizacao;

	@Column(length = 15, name = "DISTRITO_DESCR")
	@Caption("Descrição Distrito")
	private String distritoFiscalizacao;

	@Column(length = 15, name = "SETOR_DESCR")
	@Caption("Descrição Setor")
	private String setorFiscalizacao;

	@Column(length = 15, name = "TRECHO_DESCR")
	@Caption("Descrição Trecho")
	private String trechoDescr;

	/**
	 * Analyzed for search and also declared sortable under its own name; loteFiscalizacao and
	 * complementoLote use the same pairing.
	 */
	@Column(length = 15, name = "QUADRA_DESCR")
	@Caption("Quadra Setor")
	@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
	@SortableField(forField = "quadraFiscalizacao")
	private String quadraFiscalizacao;

	@Column(length = 50, name = "LOTE_DESCR")
	@Caption("Lote Setor")
	@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
	@SortableField(forField = "loteFiscalizacao")
	private String loteFiscalizacao;

	/**
	 * Uses the default join column naming, unlike the other many-to-one fields here that name
	 * their column explicitly.
	 */
	@ManyToOne
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@Caption("Imobiliária")
	@DiffRevisionIgnoreProperties({"cadastroGeral", "cadastros", "ativo"})
	private Imobiliaria imobiliaria;

	/**
	 * Embedded into this entity's search index, so condomínio properties can be queried from a
	 * registration search.
	 */
	@IndexedEmbedded
	@ManyToOne
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@JoinColumn(name = "TRIBCONDOMINIO_IDKEY")
	@Caption("Condomínio")
	@DiffRevisionIgnoreProperties({"id", "setor", "quadra", "setorCodigo", "distritoCodigo", "tipoCondominio", "areaTerreno", "areaConstruida",
			"areaPrivativa", "areaComum", "numeroAndares", "numeroGaragem", "numeroSalas", "numeroAptos",
			"numeroUnidades", "ato", "logradouro", "numero", "observacao", "lote", "utilizacaoCondominio",
			"numeroAlvara", "anoConstrucao", "dataAprovacao", "numeroHabitese", "dataHabitese", "situacaoCondominio",
			"dataDesmembramento", "areaAlvara", "areaHabiteseTotal", "areaHabiteseParcial", "dataHabiteseParcial",
			"numeroHabiteseParcial", "quadricula"})
	private Condominio condominio;

	@IndexedEmbedded
	@ManyToOne
	@JoinColumn(name = "TRIBLOTEAMENTO_IDKEY")
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@Caption("Loteamento")
	@JsonIgnoreProperties("setor")
	@DiffRevisionIgnoreProperties({"id", "distrito", "setor", "loteador", "proprietario", "bairro", "apelido", "numeroLotes", "numeroQuadras", "areaLoteada", "ato",
			"areaSistemaViario", "gleba", "irregular", "dataInclusao", "dataAlteracao", "usuario"})
	private Loteamento loteamento;

	@Caption("Ano Alíquota Progressiva")
	private Long anoAliquotaProgressiva;

	/**
	 * Bean validation requires a value strictly above zero, so the ZERO default fails validation
	 * until replaced: 0.01 passes, 0 does not. Indexed twice: the field without its own bridge
	 * uses the property-level BigDecimalToIntegerFieldBridge and backs the LONG facet, while
	 * areaLoteValor uses the string bridge.
	 */
	@DecimalMin(value = "0", inclusive = false)
	@Fields(value = {
			@Field(analyze = Analyze.NO),
			@Field(name = "areaLoteValor", analyze = Analyze.NO, bridge = @FieldBridge(impl = BigDecimalToStringFieldBridge.class))
	})
	@FieldBridge(impl = BigDecimalToIntegerFieldBridge.class)
	@Facet(encoding = FacetEncodingType.LONG)
	@Caption("Área do Lote")
	private BigDecimal areaLote = BigDecimal.ZERO;

	@Caption("Profundidade Média")
	private BigDecimal profundidadeMedia = BigDecimal.ZERO;

	/**
	 * Indexed the same two ways as areaLote, but with no minimum, so zero is a valid value here.
	 */
	@Fields(value = {
			@Field(analyze = Analyze.NO),
			@Field(name = "areaTotalConstruidaValor", analyze = Analyze.NO, bridge = @FieldBridge(impl = BigDecimalToStringFieldBridge.class))
	})
	@FieldBridge(impl = BigDecimalToIntegerFieldBridge.class)
	@Facet(encoding = FacetEncodingType.LONG)
	@Caption("Área Total Construída")
	private BigDecimal areaTotalConstruida = BigDecimal.ZERO;

	/**
	 * Stored through BooleanToStringConverter; the FALSE default means a new record writes an
	 * explicit value instead of leaving the column out, which DynamicInsert would do for null.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Limita Cerca Muro")
	private Boolean limitaCercaMuro = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Imóvel Próprio")
	private Boolean imovelProprio = Boolean.FALSE;

	@Field(analyzer = @Analyzer(definition = "consideraSomenteAlfaNumericos"))
	@Column(length = 15)
	@Caption("Matrícula")
	private String matricula;

	@Column(length = 60)
	@Caption("Cartório")
	private String cartorio;

	@Column
	@Caption("Data da Matrícula")
	private LocalDate dataMatricula;

	@Column(length = 15)
	@Caption("Livro")
	private String livro;

	@Column(length = 15)
	@Caption("Folha")
	private String folha;

	@Column(length = 15)
	@Caption("Face Quadra")
	private String faceQuadra;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Caucionado")
	private Boolean caucionado = Boolean.FALSE;

	@Column(length = 60)
	@Caption("Latitude")
	private String latitude;

	@Column(length = 60)
	@Caption("Longitude")
	private String longitude;

	/**
	 * The area fields default to ZERO so sums and comparisons on a new instance do not start from
	 * null.
	 */
	@Caption("Área Construída")
	private BigDecimal areaUnidadeConstruida = BigDecimal.ZERO;

	@Caption("Área Útil do Lote")
	private BigDecimal areaUtilLote = BigDecimal.ZERO;

	@Caption("Área Privativa")
	private BigDecimal areaPrivativa = BigDecimal.ZERO;

	@Caption("Área Comum")
	private BigDecimal areaComum = BigDecimal.ZERO;

	@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
	@Column(length = 1000)
	@Caption("Complemento Lote")
	@SortableField(forField = "complementoLote")
	private String complementoLote;

	/**
	 * Defaults to TERRITORIAL, so getTipoImovelDescricao on a new instance yields that constant's
	 * description rather than an empty string.
	 */
	@Caption("Tipo do Imóvel")
	@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
	@SortableField(forField = "tipoImovel")
	private TipoImovel tipoImovel = TipoImovel.TERRITORIAL;

	@Caption("Notificação de Alíquota Progressiva")
	private Long notificacaoAliquotaProgressiva;

	@Caption("Grau sul")
	private Long grauSul;

	@Caption("Minuto sul")
	private Long minutoSul;

	@Caption("Segundo sul")
	private BigDecimal segundoSul = BigDecimal.ZERO;

	@Caption("Grau sul")
	private Long grauOeste;

	@Caption("Minuto sul")
	private Long minutoOeste;

	@Caption("Segundo oeste")
	private BigDecimal segundoOeste = BigDecimal.ZERO;

	@Caption("Data Ofício Alíquota Progressiva")
	private LocalDate dataOficioAliquotaProgressiva;

	@Column(length = 20)
	@Caption("Número Incra")
	private String numeroIncra;

	/**
	 * Has no default, so it can be null; getTipoLoteDescricao then returns an empty string.
	 */
	@DynamicValidation(label = "Tipo de Lote")
	@Caption("Tipo de Lote")
	@Field
	@SortableField(forField = "tipoLote")
	private TipoLote tipoLote;

	/**
	 * Validation allows at most one character here.
	 */
	@Length(max = 1)
	@Caption("Situação Desapropriado")
	private String situacaoDesapropriado;

	/**
	 * Joined by the idzoneamento column on both sides rather than by a generated key name; eixo
	 * below is joined the same way.
	 */
	@ManyToOne
	@JoinColumn(name = "idzoneamento", referencedColumnName = "idzoneamento")
	@Caption("Zoneamento")
	private Zoneamento zoneamento;

	@ManyToOne
	@JoinColumn(name = "ideixo", referencedColumnName = "ideixo")
	@Caption("Eixo")
	private Eixo eixo;

	@Column(name = "QUADRICULA_DESCRI", length = 15)
	@Caption("Descrição Quadrícula")
	private String quadriculaFiscalizacao;

	/**
	 * Unlike the other flags, this Boolean has no converter and no default, so it can stay null.
	 */
	@Column(name = "convencaocondominio")
	@Caption("Convenção Condomínio")
	private Boolean convencaoCondominio;

	@Column(name = "AREATOTALINSCRICAO")
	@Caption("Área Total Não Lançada")
	private BigDecimal areaTotalInscricao = BigDecimal.ZERO;

	/**
	 * Initialized to an empty embeddable so its columns are mapped into this table and callers can
	 * read it without a null check.
	 */
	@Embedded
	private CibInfo cibInfo = new CibInfo();

	/**
	 * Transient and not audited, so it is never stored; it exists only in memory and for the
	 * search index. The indexed situacaoDescricao field comes from situacoes instead.
	 */
	@Transient
	@NotAudited
	@IndexedEmbedded
	@Caption("Situação")
	private SituacaoImobiliario situacaoImobiliario;

	/**
	 * One-to-many owned by this side: the child rows carry TRIBCADASTROGERAL_IDKEY, written on
	 * insert and never updated. With orphanRemoval, any item removed from this list is deleted on
	 * flush.
	 */
	@AuditJoinTable(name = "TRIBIMOBSITUACAO_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
	@Caption("Situações")
	@DiffRevisionIgnoreProperties("id")
	private final List<CadastroImobiliarioSituacao> situacoes = new ArrayList<>();

	/**
	 * Linked by TRIBCADASTROIMOBILIARIO_IDKEY rather than the general key, as are profundidades,
	 * segmentos and testadasGenericas.
	 */
	@AuditJoinTable(name = "TRIBIMOBAREAVERDE_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", updatable = false, nullable = false)
	@Caption("Áreas Verdes")
	@DiffRevisionIgnoreProperties("id")
	private final List<CadastroImobiliarioAreaVerde> areasVerde = new ArrayList<>();

	/**
	 * mappedBy makes each avaliação's cadastroGeral the owning side, so an item added here is
	 * persisted with its link only if that field is set on it.
	 */
	@AuditJoinTable(name = "TRIBIMOBAVALIACAO_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "cadastroGeral")
	@Caption("Avaliações")
	private final List<CadastroImobiliarioAvaliacao> avaliacoes = new ArrayList<>();

	/**
	 * Not audited, so changes to desapropriações leave no Envers history.
	 */
	@NotAudited
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
	@Caption("Desapropriações")
	private final List<CadastroImobiliarioDesapropriacao> desapropriacoes = new ArrayList<>();

	@AuditJoinTable(name = "TRIBIMOBPROFUNDIDADE_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", updatable = false, nullable = false)
	@Caption("Profundidades")
	@DiffRevisionIgnoreProperties("id")
	private final List<CadastroImobiliarioProfundidade> profundidades = new ArrayList<>();

	/**
	 * Loaded in ascending sequencia order, which the merge and copy paths then keep as list order.
	 */
	@AuditJoinTable(name = "TRIBIMOBSEGMENTO_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", updatable = false, nullable = false)
	@Caption("Segmentos")
	@OrderBy(value = "sequencia")
	private final List<CadastroImobiliarioSegmento> segmentos = new ArrayList<>();

	/**
	 * Embedded into the search index so testada properties are searchable from the registration.
	 */
	@IndexedEmbedded
	@AuditJoinTable(name = "TRIBIMOBTESTADA_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
	@Caption("Testadas")
	private final List<CadastroImobiliarioTestada> testadas = new ArrayList<>();

	/**
	 * Owned by RespostaTerreno's cadastroImobiliario field, which addRespostaTerreno and
	 * atualizaReferenciaRespostaTerreno set. It has no orphanRemoval, so an answer dropped from
	 * this list is not deleted by that mechanism.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "cadastroImobiliario")
	@Caption("Boletim Terreno")
	private final List<RespostaTerreno> respostaTerrenos = new ArrayList<>();

	@IndexedEmbedded
	@AuditJoinTable(name = "TRIBIMOBTESTADAGEN_IMOB_AUD")
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY", updatable = false, nullable = false)
	@Caption("Testada Genérica")
	@DiffRevisionIgnoreProperties("id")
	private final List<CadastroImobiliarioTestadaGenerica> testadasGenericas = new ArrayList<>();

	@NotAudited
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
	@Caption("Geminadas")
	private final List<CadastroImobiliarioGeminada> imobiliarioGeminadas = new ArrayList<>();

	/**
	 * mappedBy cadastroOrigem: this record plays the origin role, listing the records it takes in.
	 */
	@AuditJoinTable(name = "TRIBIMOBILIARIOENGLOBADO_AUD")
	@DiffRevisionIgnoreProperties({"cadastroOrigem"})
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "cadastroOrigem")
	@Caption("Cadastros Englobados")
	private final List<CadastroImobiliarioEnglobado> cadastrosEnglobados = new ArrayList<>();

	/**
	 * The reverse role on the same entity type: when this record is itself taken in, this points
	 * to the link entry whose cadastroEnglobado is this record.
	 */
	@NotAudited
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroEnglobado")
	@DiffRevisionIgnoreProperties({"cadastroEnglobado"})
	@Caption("Cadastro Englobado Origem")
	private CadastroImobiliarioEnglobado cadastroEnglobadoOrigem;

	/**
	 * Walks situacoes in list order and returns the first entry flagged as current, or null when
	 * the list is empty or none is flagged.
	 */
	@CalculatedModel(fieldPath = "situacaoAtual", caption = "Situação Atual")
	public CadastroImobiliarioSituacao getSituacaoAtual() {
		for (CadastroImobiliarioSituacao situacao : situacoes) {
			if (situacao.getAtual()) {
				return situacao;
			}
		}
		return null;
	}

	/**
	 * Returns an empty string instead of null when no tipoImovel is set, so the facet and
	 * toEnderecoCadastroGeralDTO always get a value.
	 */
	@Field(name = "tipoImovelDescricao", analyze = Analyze.NO)
	@Facet
	@JsonIgnore
	public String getTipoImovelDescricao() {
		return Optional.ofNullable(getTipoImovel())
				.map(TipoImovel::getDescricao)
				.orElse("");
	}

	@Field(name = "tipoLoteDescricao", analyze = Analyze.NO)
	@Facet
	@JsonIgnore
	public String getTipoLoteDescricao() {
		return Optional.ofNullable(getTipoLote())
				.map(TipoLote::getDescricao)
				.orElse("");
	}

	/**
	 * Derived from the current entry in situacoes, not from the transient situacaoImobiliario
	 * field; yields an empty string when there is no current entry or its situação is null.
	 */
	@DiffRevisionIgnore
	@JsonIgnore
	@Facet(name = "situacaoDescricao", forField = "situacaoDescricao")
	@Field(name = "situacaoDescricao", analyze = Analyze.NO)
	@SortableField(forField = "situacaoDescricao")
	public String getSituacaoImobiliarioDescricao() {
		return Optional.ofNullable(getSituacaoAtual())
				.map(CadastroImobiliarioSituacao::getSituacaoImobiliario)
				.map(SituacaoImobiliario::getDescricao)
				.orElse("");
	}

	/**
	 * The list is final and always initialized, so the Optional is always present and the orElse
	 * fallback does not apply; the result is the SimNao code for whether at least one área verde
	 * exists, false for an empty list.
	 */
	@DiffRevisionIgnore
	@JsonIgnore
	public String getPossuiAreaVerdeRelacionada() {
		return Optional.ofNullable(getAreasVerde())
				.map(itens -> !ListUtils.safeIsEmpty(itens))
				.map(SimNao::fromBoolean)
				.orElse(SimNao.NAO.getSigla());
	}

	/**
	 * Copies the listed scalar fields and reconciles the child lists from the incoming record into
	 * this one, then returns this. Any property not named here keeps this instance's value.
	 */
	public CadastroImobiliario merge(CadastroImobiliario cadastroImobiliarioToMerge) {
		// Throws IllegalArgumentException when the ids differ; the incoming id must be non-null,
		// since equals is called on it.
		Assert.isTrue(cadastroImobiliarioToMerge.getId().equals(this.getId()), "Para fazer o merge, os cadastros devem ter o mesmo id");

		this.setCadastroGeralAnterior(cadastroImobiliarioToMerge.getCadastroGeralAnterior());
		this.setTipoImovel(cadastroImobiliarioToMerge.getTipoImovel());
		this.setTipoLote(cadastroImobiliarioToMerge.getTipoLote());
		// Copied even though the field is transient, so the incoming value only lives on this
		// in-memory instance.
		this.setSituacaoImobiliario(cadastroImobiliarioToMerge.getSituacaoImobiliario());
		this.setQuadriculaLocalizacao(cadastroImobiliarioToMerge.getQuadriculaLocalizacao());
		this.setDistritoLocalizacao(cadastroImobiliarioToMerge.getDistritoLocalizacao());
		this.setSetorLocalizacao(cadastroImobiliarioToMerge.getSetorLocalizacao());
		this.setQuadraLocalizacao(cadastroImobiliarioToMerge.getQuadraLocalizacao());
		this.setLoteLocalizacao(cadastroImobiliarioToMerge.getLoteLocalizacao());
		this.setUnidadeLocalizacao(cadastroImobiliarioToMerge.getUnidadeLocalizacao());
		this.setInscricaoCadastral(cadastroImobiliarioToMerge.getInscricaoCadastral());
		this.setInscricaoCadastralAnterior(cadastroImobiliarioToMerge.getInscricaoCadastralAnterior());
		this.setLoteamento(cadastroImobiliarioToMerge.getLoteamento());
		this.setBairro(cadastroImobiliarioToMerge.getBairro());
		this.setCep(cadastroImobiliarioToMerge.getCep());
		this.setComplemento(cadastroImobiliarioToMerge.getComplemento());
		this.setFaceQuadra(cadastroImobiliarioToMerge.getFaceQuadra());
		this.setCondominio(cadastroImobiliarioToMerge.getCondominio());
		this.setFaceQuadra(cadastroImobiliarioToMerge.getFaceQuadra());
		this.setDataMatricula(cadastroImobiliarioToMerge.getDataMatricula());
		this.setCartorio(cadastroImobiliarioToMerge.getCartorio());
		this.setLivro(cadastroImobiliarioToMerge.getLivro());
		this.setFolha(cadastroImobiliarioToMerge.getFolha());
		this.setQuadraFiscalizacao(cadastroImobiliarioToMerge.getQuadraFiscalizacao());
		this.setLoteFiscalizacao(cadastroImobiliarioToMerge.getLoteFiscalizacao());
		this.setComplementoLote(cadastroImobiliarioToMerge.getComplementoLote());
		this.setMatricula(cadastroImobiliarioToMerge.getMatricula());
		this.setConvencaoCondominio(cadastroImobiliarioToMerge.getConvencaoCondominio());
		this.setCibInfo(cadastroImobiliarioToMerge.getCibInfo());
		this.setAreaLote(cadastroImobiliarioToMerge.getAreaLote());
		this.setAreaUtilLote(cadastroImobiliarioToMerge.getAreaUtilLote());
		this.setAreaComum(cadastroImobiliarioToMerge.getAreaComum());
		this.setAreaPrivativa(cadastroImobiliarioToMerge.getAreaPrivativa());
		this.setAreaTotalConstruida(cadastroImobiliarioToMerge.getAreaTotalConstruida());
		this.setAreaTotalInscricao(cadastroImobiliarioToMerge.getAreaTotalInscricao());
		this.setAreaUnidadeConstruida(cadastroImobiliarioToMerge.getAreaUnidadeConstruida());
		// Each list is reconciled in place by key, so existing managed children are updated rather
		// than replaced wholesale.
		this.mergeProprietarios(cadastroImobiliarioToMerge.getProprietarios());
		this.mergeProfundidades(cadastroImobiliarioToMerge.getProfundidades());
		this.mergeTestadas(cadastroImobiliarioToMerge.getTestadas());
		this.mergeTestadasGenericas(cadastroImobiliarioToMerge.getTestadasGenericas());
		this.mergeSegmentos(cadastroImobiliarioToMerge.getSegmentos());
		// Observações are added rather than merged, so no key matching happens for them.
		this.addObservacoes(cadastroImobiliarioToMerge.getObservacoes());
		this.mergeRespostasTerreno(cadastroImobiliarioToMerge.getRespostaTerrenos());
		this.mergeAreasVerde(cadastroImobiliarioToMerge.getAreasVerde());
		this.mergeSaneparMatriculas(cadastroImobiliarioToMerge.getSaneparMatriculas());
		// Runs after the list merges so answers and segment answers brought in from the other
		// record gain back-references to this entity and its segments.
		this.atualizaReferenciaCamposDinamicos();
		this.setTipoEnderecoCorrespondencia(cadastroImobiliarioToMerge.getTipoEnderecoCorrespondencia());
		this.setCepCorrespondencia(cadastroImobiliarioToMerge.getCepCorrespondencia());
		this.setEnderecoCorrespondencia(cadastroImobiliarioToMerge.getEnderecoCorrespondencia());
		this.setNumeroCorrespondencia(cadastroImobiliarioToMerge.getNumeroCorrespondencia());
		this.setComplementoCorrespondencia(cadastroImobiliarioToMerge.getComplementoCorrespondencia());
		this.setBairroCorrespondencia(cadastroImobiliarioToMerge.getBairroCorrespondencia());
		this.setCidadeUfCorrespondencia(cadastroImobiliarioToMerge.getCidadeUfCorrespondencia());
		this.setUfCorrespondencia(cadastroImobiliarioToMerge.getUfCorrespondencia());
		this.setCibInfo(cadastroImobiliarioToMerge.getCibInfo());
		return this;
	}

	/**
	 * Matches answers by Resposta id and combines pairs through RespostaTerreno.merge; the
	 * helper's result then replaces the list contents.
	 */
	public void mergeRespostasTerreno(List<RespostaTerreno> respostas) {
		List<RespostaTerreno> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getRespostaTerrenos(),
				respostas,
				Resposta::getId,
				RespostaTerreno::merge);
		// Clearing and refilling keeps the same list instance, which the final field requires and
		// which Hibernate needs to keep tracking the collection.
		this.getRespostaTerrenos().clear();
		this.getRespostaTerrenos().addAll(merged);
	}

	/**
	 * Segments are matched by sequencia, so two segments with the same sequencia are treated as
	 * one item.
	 */
	public void mergeSegmentos(List<CadastroImobiliarioSegmento> novosSegmentos) {
		List<CadastroImobiliarioSegmento> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getSegmentos(),
				novosSegmentos,
				CadastroImobiliarioSegmento::getSequencia,
				CadastroImobiliarioSegmento::merge);
		this.getSegmentos().clear();
		this.getSegmentos().addAll(merged);
	}

	/**
	 * Generic testadas are matched by codigoTestadaGenerica rather than by id.
	 */
	private void mergeTestadasGenericas(List<CadastroImobiliarioTestadaGenerica> novasTestadasGenericas) {
		List<CadastroImobiliarioTestadaGenerica> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getTestadasGenericas(),
				novasTestadasGenericas,
				CadastroImobiliarioTestadaGenerica::getCodigoTestadaGenerica,
				CadastroImobiliarioTestadaGenerica::merge);

		this.getTestadasGenericas().clear();
		this.getTestadasGenericas().addAll(merged);
	}

	/**
	 * Profundidades are matched by sequencia; with orphanRemoval, any that the merge result leaves
	 * out are deleted on flush.
	 */
	private void mergeProfundidades(List<CadastroImobiliarioProfundidade> novasProfundidades) {
		List<CadastroImobiliarioProfundidade> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getProfundidades(),
				novasProfundidades,
				CadastroImobiliarioProfundidade::getSequencia,
				CadastroImobiliarioProfundidade::merge);
		this.getProfundidades().clear();
		this.getProfundidades().addAll(merged);
	}

	/**
	 * Áreas verdes are also matched by sequencia.
	 */
	private void mergeAreasVerde(List<CadastroImobiliarioAreaVerde> novasAreasVerde) {
		List<CadastroImobiliarioAreaVerde> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getAreasVerde(),
				novasAreasVerde,
				CadastroImobiliarioAreaVerde::getSequencia,
				CadastroImobiliarioAreaVerde::merge);
		this.getAreasVerde().clear();
		this.getAreasVerde().addAll(merged);
	}

	/**
	 * Testadas are matched by id, unlike the sequence-keyed lists above.
	 */
	private void mergeTestadas(List<CadastroImobiliarioTestada> novasTestadas) {
		List<CadastroImobiliarioTestada> merged = br.com.ralronex.tributos.util.ListUtils.merge(
				this.getTestadas(),
				novasTestadas,
				CadastroImobiliarioTestada::getId,
				CadastroImobiliarioTestada::merge);
		this.getTestadas().clear();
		this.getTestadas().addAll(merged);
	}

	/**
	 * Both steps only fill links that are null, so running this more than once leaves existing
	 * links unchanged.
	 */
	public void atualizaReferenciaCamposDinamicos() {
		atualizaReferenciaRespostaTerreno();
		atualizaReferenciaRespostaSegmento();
	}


	/**
	 * Needed because RespostaTerreno owns the relationship; an answer without this back-reference
	 * would be saved with no link to the registration.
	 */
	private void atualizaReferenciaRespostaTerreno() {
		respostaTerrenos.forEach(respostaTerreno -> {
			if (Objects.isNull(respostaTerreno.getCadastroImobiliario())) {
				respostaTerreno.setCadastroImobiliario(this);
			}
		});
	}

	/**
	 * Goes one level deeper: each answer inside each segment gets its segment as parent when it
	 * has none.
	 */
	private void atualizaReferenciaRespostaSegmento() {
		segmentos.forEach(segmento -> segmento.getRespostasSegmento().forEach(respostaSegmento -> {
			if (Objects.isNull(respostaSegmento.getSegmento())) {
				respostaSegmento.setSegmento(segmento);
			}
		}));
	}

	/**
	 * Highest sequencia among situações, skipping entries whose sequencia is null; 0 when none has
	 * one. Example: sequences 1, null and 3 give 3.
	 */
	@DiffRevisionIgnore
	public Long getUltimaSequenciaSituacao() {
		return this.situacoes.stream()
				.filter(situacao -> situacao.getSequencia() != null)
				.mapToLong(CadastroImobiliarioSituacao::getSequencia)
				.max()
				.orElse(0L);
	}

	/**
	 * Builds a new, unsaved registration: the key, audit data, owner links and child lists are
	 * excluded from the bulk property copy, and the listed children are then duplicated one by one
	 * so the copy shares no child entity with this record.
	 */
	public CadastroImobiliario copy(CadastroImobiliarioCopiaDTO parametrosCopia) {
		CadastroImobiliario cadastroImobiliario = new CadastroImobiliario();
		// Must be set before the child lists are added, because addSegmentos reads the new
		// instance's cadastroGeral.
		cadastroImobiliario.setCadastroGeral(parametrosCopia.getCadastroGeral());
		cadastroImobiliario.setUsuario(SecurityUtils.getUserAise());

		// Spring's BeanUtils copies every readable and writable property except the names listed;
		// situacoes, avaliacoes, desapropriacoes and imobiliarioGeminadas are excluded and not
		// re-added below, so the copy starts with them empty.
		BeanUtils.copyProperties(this, cadastroImobiliario,
				"id",
				"cadastroGeralIsencoes",
				"cadastroGeralISS",
				"dataInclusao",
				"dataAlteracao",
				"usuario",
				"proprietarios",
				"regimeFiscalPeriodo",
				"observacoes",
				"respostasAvulso",
				"cadastroGeral",
				"cadastroGeralAnterior",
				"situacoes",
				"areasVerde",
				"saneparMatriculas",
				"avaliacoes",
				"desapropriacoes",
				"profundidades",
				"segmentos",
				"testadas",
				"respostaTerrenos",
				"testadasGenericas",
				"imobiliarioGeminadas"
		);

		// Each child goes through its own copy method before being attached; only the segment,
		// terrain answer and matrícula adders also set a link on the child.
		getProprietarios()
				.stream()
				.map(Proprietario::copy)
				.forEach(cadastroImobiliario::addProprietarios);

		profundidades
				.stream()
				.map(CadastroImobiliarioProfundidade::copy)
				.forEach(cadastroImobiliario::addProfundidades);

		segmentos
				.stream()
				.map(CadastroImobiliarioSegmento::copy)
				.forEach(cadastroImobiliario::addSegmentos);

		testadas
				.stream()
				.map(CadastroImobiliarioTestada::copy)
				.forEach(cadastroImobiliario::addTestadas);

		testadasGenericas.stream()
				.map(CadastroImobiliarioTestadaGenerica::copy)
				.forEach(cadastroImobiliario::addTestadaGenerica);

		respostaTerrenos.stream()
				.map(RespostaTerreno::copy)
				.forEach(cadastroImobiliario::addRespostaTerreno);

		areasVerde.stream()
				.map(CadastroImobiliarioAreaVerde::copy)
				.forEach(cadastroImobiliario::addAreasVerde);

		this.getSaneparMatriculas()
				.stream()
				.map(SaneparMatricula::copy)
				.forEach(cadastroImobiliario::addSaneparMatricula);

		// Observações are carried over only when the copy parameters ask for them; otherwise the
		// new record starts with none.
		if (parametrosCopia.getCopiaObservacao()) {
			this.getObservacoes()
					.stream()
					.map(CadastroGeralObservacao::copy)
					.forEach(cadastroImobiliario::addObservacoes);
		}

		return cadastroImobiliario;
	}

	/**
	 * Profundidades, testadas, áreas verdes and generic testadas need no back-link because this
	 * side's join column owns those relationships.
	 */
	private void addProfundidades(CadastroImobiliarioProfundidade profundidade) {
		profundidades.add(profundidade);
	}

	/**
	 * Gives the segment the new owner's cadastroGeral value, which copy has already set by this
	 * point.
	 */
	private void addSegmentos(CadastroImobiliarioSegmento segmento) {
		segmento.setCadastroGeral(getCadastroGeral());
		segmentos.add(segmento);
	}

	private void addTestadas(CadastroImobiliarioTestada testada) {
		testadas.add(testada);
	}

	private void addAreasVerde(CadastroImobiliarioAreaVerde areasVerde) {
		this.areasVerde.add(areasVerde);
	}

	/**
	 * Points the matrícula at this new registration before adding it, so it is not left tied to
	 * the source record.
	 */
	private void addSaneparMatricula(SaneparMatricula saneparMatricula) {
		saneparMatricula.setCadastroGeral(this);
		getSaneparMatriculas().add(saneparMatricula);
	}

	private void addTestadaGenerica(CadastroImobiliarioTestadaGenerica testadaGenerica) {
		this.testadasGenericas.add(testadaGenerica);
	}

	/**
	 * Setting the owning-side reference is what makes the copied answer persist linked to this
	 * registration.
	 */
	private void addRespostaTerreno(RespostaTerreno respostaTerreno) {
		respostaTerreno.setCadastroImobiliario(this);
		respostaTerrenos.add(respostaTerreno);
	}

	/**
	 * Pushes this record's tipoCadastro and cadastroGeral onto every segment, overwriting whatever
	 * the segments held.
	 */
	public void atualizaReferenciaSegmentos() {
		this.getSegmentos()
				.forEach(segmento -> {
					segmento.setTipoCadastro(this.getTipoCadastro());
					segmento.setCadastroGeral(this.getCadastroGeral());
				});
	}

	/**
	 * Sums getAreaConstruida over the segments, or only over those that lança imposto when the
	 * flag is true. The flag and each summed area must be non-null. Example: areas 100 (taxed) and
	 * 20 (not taxed) give 100 with true and 120 with false.
	 */
	@JsonIgnore
	public BigDecimal getAreaTotalSegmentos(Boolean somenteLancaImposto) {
		return this.segmentos.stream()
				.filter(segmento -> !somenteLancaImposto || segmento.lancaImposto())
				.reduce(BigDecimal.ZERO,
						(acc, curr) -> acc.add(curr.getAreaConstruida()),
						BigDecimal::add);
	}

	/**
	 * Same filter as getAreaTotalSegmentos, but over área coberta, with null areas counted as
	 * zero: areas 50 and null give 50.
	 */
	@JsonIgnore
	public BigDecimal getAreaTotalSegmentosAreaCoberta(Boolean somenteLancaImposto) {
		return this.segmentos.stream()
				.filter(segmento -> !somenteLancaImposto || segmento.lancaImposto())
				.map(s -> Optional.ofNullable(s.getAreaCoberta()).orElse(BigDecimal.ZERO))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/**
	 * A narrower merge than merge: it requires the same cadastroGeral code instead of the same id,
	 * also takes the fiscalização descriptions and correspondenciaLocal, and reconciles only
	 * testadas, generic testadas and segmentos.
	 */
	public CadastroImobiliario mergeElogeo(CadastroImobiliario cadastroImobiliarioToMerge) {
		// Throws IllegalArgumentException when the codes differ; the incoming cadastroGeral must
		// be non-null, since equals is called on it.
		Assert.isTrue(cadastroImobiliarioToMerge.getCadastroGeral().equals(this.getCadastroGeral()), "Para fazer o merge, os cadastros devem ter o mesmo código");

		this.setComplemento(cadastroImobiliarioToMerge.getComplemento());
		this.setCep(cadastroImobiliarioToMerge.getCep());
		this.setCorrespondenciaLocal(cadastroImobiliarioToMerge.getCorrespondenciaLocal());
		this.setTipoLote(cadastroImobiliarioToMerge.getTipoLote());
		this.setTipoImovel(cadastroImobiliarioToMerge.getTipoImovel());
		this.setBairro(cadastroImobiliarioToMerge.getBairro());
		this.setDistritoLocalizacao(cadastroImobiliarioToMerge.getDistritoLocalizacao());
		this.setSetorLocalizacao(cadastroImobiliarioToMerge.getSetorLocalizacao());
		this.setQuadraLocalizacao(cadastroImobiliarioToMerge.getQuadraLocalizacao());
		this.setLoteLocalizacao(cadastroImobiliarioToMerge.getLoteLocalizacao());
		this.setUnidadeLocalizacao(cadastroImobiliarioToMerge.getUnidadeLocalizacao());
		this.setDistritoFiscalizacao(cadastroImobiliarioToMerge.getDistritoFiscalizacao());
		this.setSetorFiscalizacao(cadastroImobiliarioToMerge.getSetorFiscalizacao());
		this.setQuadraFiscalizacao(cadastroImobiliarioToMerge.getQuadraFiscalizacao());
		this.setLoteFiscalizacao(cadastroImobiliarioToMerge.getLoteFiscalizacao());
		this.setUnidadeFiscalizacao(cadastroImobiliarioToMerge.getUnidadeFiscalizacao());
		this.setMatricula(cadastroImobiliarioToMerge.getMatricula());
		this.setCartorio(cadastroImobiliarioToMerge.getCartorio());
		this.setDataMatricula(cadastroImobiliarioToMerge.getDataMatricula());
		this.setFolha(cadastroImobiliarioToMerge.getFolha());
		this.setLivro(cadastroImobiliarioToMerge.getLivro());
		this.setAreaComum(cadastroImobiliarioToMerge.getAreaComum());
		this.setAreaUtilLote(cadastroImobiliarioToMerge.getAreaUtilLote());
		this.setAreaPrivativa(cadastroImobiliarioToMerge.getAreaPrivativa());
		this.setAreaLote(cadastroImobiliarioToMerge.getAreaLote());
		this.setAreaTotalConstruida(cadastroImobiliarioToMerge.getAreaTotalConstruida());
		this.setComplementoLote(cadastroImobiliarioToMerge.getComplementoLote());
		this.setCondominio(cadastroImobiliarioToMerge.getCondominio());
		this.setLoteamento(cadastroImobiliarioToMerge.getLoteamento());
		this.mergeTestadas(cadastroImobiliarioToMerge.getTestadas());
		this.mergeTestadasGenericas(cadastroImobiliarioToMerge.getTestadasGenericas());
		this.mergeSegmentos(cadastroImobiliarioToMerge.getSegmentos());
		return this;
	}

	/**
	 * Fills each null fiscalização description from the matching localização; an empty string
	 * counts as set and is kept. Distrito, setor and quadra localização must be non-null whenever
	 * their fiscalização value is null, since they are dereferenced directly. Example:
	 * setorFiscalizacao null and setorLocalizacao with setor "02" gives setorFiscalizacao "02".
	 */
	public void validaCamposFiscalizacao() {
		if (Objects.isNull(getDistritoFiscalizacao())) {
			setDistritoFiscalizacao(getDistritoLocalizacao().getDistrito());
		}

		if (Objects.isNull(getSetorFiscalizacao())) {
			setSetorFiscalizacao(getSetorLocalizacao().getSetor());
		}

		if (Objects.isNull(getQuadraFiscalizacao())) {
			setQuadraFiscalizacao(getQuadraLocalizacao().getQuadra());
		}

		if (Objects.isNull(getLoteFiscalizacao())) {
			setLoteFiscalizacao(getLoteLocalizacao());
		}

		if (Objects.isNull(getUnidadeFiscalizacao())) {
			setUnidadeFiscalizacao(getUnidadeLocalizacao());
		}
	}

	/**
	 * Starts from the superclass DTO and overlays property data; the Optional guards skip null
	 * sources, so the superclass values stay in place for those.
	 */
	@Override
	public EnderecoCadastroGeralDTO toEnderecoCadastroGeralDTO() {
		EnderecoCadastroGeralDTO dto = super.toEnderecoCadastroGeralDTO();

		Optional.ofNullable(getSetorLocalizacao()).map(Setor::getSetor).ifPresent(dto::setSetor);
		Optional.ofNullable(getQuadraLocalizacao()).map(SetorQuadra::getQuadra).ifPresent(dto::setQuadra);
		Optional.ofNullable(getQuadraFiscalizacao()).ifPresent(dto::setQuadraFiscalizacao);
		Optional.ofNullable(getLoteFiscalizacao()).ifPresent(dto::setLoteFiscalizacao);
		// The three description getters never return null, so tipoImovel, tipoLote and situacao
		// are always written, possibly as empty strings.
		Optional.ofNullable(getTipoImovelDescricao()).ifPresent(dto::setTipoImovel);
		Optional.ofNullable(getTipoLoteDescricao()).ifPresent(dto::setTipoLote);
		Optional.ofNullable(getComplementoLote()).ifPresent(dto::setComplementoLote);
		Optional.ofNullable(getSituacaoImobiliarioDescricao()).ifPresent(dto::setSituacao);
		Optional.ofNullable(getDistritoLocalizacao()).map(Distrito::getId).ifPresent(dto::setDistrito);
		Optional.ofNullable(getUnidadeLocalizacao()).ifPresent(dto::setUnidade);
		Optional.ofNullable(getQuadriculaLocalizacao()).map(Quadricula::getId).ifPresent(dto::setQuadricula);

		// Written without a null check, so a null lote or area overwrites whatever the superclass
		// DTO held.
		dto.setLote(getLoteLocalizacao());
		dto.setAreaTotalConstruida(getAreaTotalConstruida());
		dto.setAreaLote(getAreaLote());
		return dto;
	}

	/**
	 * Fills location fields of a CadastroGeralDTO in place, skipping null sources; the setor code
	 * goes into zona and tipoImovel is sent as its value rather than its description.
	 */
	@JsonIgnore
	public void setEnderecoCadastroGeralDTO(CadastroGeralDTO dto) {
		Optional.ofNullable(getComplementoLote()).ifPresent(dto::setComplementoLoteCadastro);
		Optional.ofNullable(getSetorLocalizacao()).map(Setor::getSetor).ifPresent(dto::setZona);
		Optional.ofNullable(getQuadraLocalizacao()).map(SetorQuadra::getQuadra).ifPresent(dto::setQuadra);
		// The lote is written through setData, the DTO's setter for this value.
		Optional.ofNullable(getLoteLocalizacao()).ifPresent(dto::setData);
		Optional.ofNullable(getInscricaoCadastral()).ifPresent(dto::setInscricaoCadastral);
		Optional.ofNullable(getTipoImovel()).map(TipoImovel::getValue).ifPresent(dto::setTipoImovel);
	}

	/**
	 * Builds the superclass DTO first so the property fields are layered on top of the general
	 * ones.
	 */
	@Override
	@JsonIgnore
	public CadastroGeralDTO toCadastroGeralDTO() {
		CadastroGeralDTO cadastroGeralDTO = super.toCadastroGeralDTO();
		setEnderecoCadastroGeralDTO(cadastroGeralDTO);
		return cadastroGeralDTO;
	}

	/**
	 * Highest segment sequencia, or 0 when there are no segments. Unlike
	 * getUltimaSequenciaSituacao, nulls are not filtered here, so every segment must have a
	 * sequencia.
	 */
	@JsonIgnore
	public Long getLastSequencia() {
		if (segmentos.isEmpty()) {
			return 0L;
		}

		// Example: segments with sequencia 1, 4 and 2 give 4; the orElse fallback is not reached
		// because the empty case returns above.
		return segmentos.stream()
				.map(CadastroImobiliarioSegmento::getSequencia)
				.max(Long::compareTo)
				.orElse(0L);
	}

}
