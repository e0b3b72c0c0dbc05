/*
 * Maps the TRIBCADASTROGERAL table as a JPA entity that other entities extend through joined
 * inheritance, CadastroImobiliario being one of them, and it is audited by Envers and indexed by
 * Hibernate Search. Scalar fields hold the address, the correspondence address, flags and dates.
 * One-to-many lists hold exemptions, owners, free-form answers, fiscal regime periods,
 * observations and Sanepar enrolments. Derived getters add sortable and facet fields to the search
 * index. The merge methods rewrite child lists in place and point each merged child back at this
 * entity, and the DTO methods flatten the entity, copying only values that are present.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso;
import br.com.ralronex.tributos.domain.edicaoemmassa.IEdicaoEmMassa;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.UpdateTimestamp;
import org.hibernate.envers.AuditJoinTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.search.annotations.Store;
import org.hibernate.search.bridge.builtin.LongBridge;
import org.hibernate.validator.constraints.Length;

/**
 * Lombok builds equals and hashCode from id alone and toString from id, tipoCadastro and
 * cadastroGeral. With DynamicInsert and DynamicUpdate, Hibernate writes only non-null columns on
 * insert and only changed columns on update.
 */
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Entity
@Table(name = "TRIBCADASTROGERAL")
@Indexed
@Inheritance(strategy = InheritanceType.JOINED)
@DynamicInsert
@DynamicUpdate
@Audited
public class CadastroGeral implements EloEntity<Long>, Serializable, IEdicaoEmMassa {

	/**
	 * Uses orphanRemoval, so an exemption dropped from this list is deleted, and the list instance
	 * must be kept and edited rather than replaced.
	 */
	@Getter
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroGeral")
	@Caption("Isenções")
	@DiffRevisionIgnoreProperties("id")
	private final List<CadastroGeralIsencao> cadastroGeralIsencoes = new ArrayList<>();

	/**
	 * This association is unidirectional: the foreign key lives in the owner table through
	 * TRIBCADASTROGERAL_IDKEY, which is non-null and never rewritten on update, so an owner cannot
	 * be moved to another registration by updating it.
	 */
	@Getter
	@IndexedEmbedded
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", updatable = false, nullable = false)
	@AuditJoinTable(name = "TRIBPROPRIETARIO_CAD_AUD")
	@Caption("Proprietários")
	@DiffRevisionIgnoreProperties("id")
	private final List<Proprietario> proprietarios = new ArrayList<>();

	/**
	 * There is no orphanRemoval here, so removing an answer from this list unlinks it without
	 * deleting its row.
	 */
	@Getter
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "cadastroGeral")
	@Caption("Campos Dinâmicos Avulso")
	private final List<RespostaAvulso> respostasAvulso = new ArrayList<>();

	@Getter
	@ToString.Include
	@EqualsAndHashCode.Include
	@Id
	@Column(name = "idkey")
	@EloSequence(sequenceName = "S_TRIBCADASTROGERAL_ID")
	@DiffRevisionIgnore
	private Long id;

	@Getter
	@NotNull
	@ToString.Include
	@Caption("Tipo de Cadastro")
	private TipoCadastro tipoCadastro;

	@Getter
	@ManyToOne
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@Caption("Motivo Exclusao Logica")
	private MotivoExclusaoLogica motivoExclusaoLogica;

	@Getter
	@Caption("Data Restauracao Logica")
	private LocalDate dataRestauracaoLogica;

	@Getter
	@Caption("Data Exclusao Logica")
	private LocalDate dataExclusaoLogica;

	/**
	 * Indexed twice: once as a searchable long, and once as the cadastroGeral_sort field that is
	 * used only for sorting. Its value comes from a sequence whose name the
	 * sequenceCadastroGeralService expression works out for each entity, and it must be at least
	 * 1.
	 */
	@Getter
	@ToString.Include
	@Fields({
			@Field(analyze = Analyze.NO, bridge = @FieldBridge(impl = LongBridge.class)),
			@Field(name = "cadastroGeral_sort", analyze = Analyze.NO, store = Store.NO, index = Index.NO)
	})
	@SortableField(forField = "cadastroGeral_sort")
	@EloSequence(sequenceNameFactory = "#{sequenceCadastroGeralService.getExpression(#entity)}")
	@Min(1)
	@Caption("Código do Cadastro")
	private Long cadastroGeral;

	@Getter
	@Field(analyze = Analyze.NO, bridge = @FieldBridge(impl = LongBridge.class))
	private Long cadastroGeralAnterior;

	/**
	 * The person is indexed as an embedded object, while Envers does not audit the Pessoa side.
	 * The long ignore list keeps revision diffs limited to the person's identifying fields.
	 */
	@Getter
	@IndexedEmbedded
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@ManyToOne
	@Caption("Pessoa")
	@DiffRevisionIgnoreProperties({
			"id", "enderecos", "bancos", "contatos", "rg", "orgaoEmissor", "dataEmissao", "inscricaoEstadual",
			"sequenciaEndereco", "sequenciaContato", "sequenciaBanco", "contribuinte", "fornecedor", "pessoal",
			"dataInclusao", "observacao", "usuarioInclusao", "estadoEmissor", "microEmpresa", "dataAlteracao",
			"estrangeiro", "autonomo", "atividadePrincipal", "inscricaoMunicipal", "dataIssqn", "fornecedorSiscop", "codigoSistemaAnterior",
			"inativo", "sequenciaImagem", "activeFormOrigem", "dataNascimento", "nit", "nire", "pis", "dataAberturaCnpj", "idTcePR",
			"idUnico", "enderecoPrincipal", "contatoPrincipal", "contaBancariaPrincipal"
	})
	private Pessoa pessoa;


	@Getter
	@Field(analyze = Analyze.NO)
	@Length(max = 10)
	@Caption("Número")
	private String numero;

	/**
	 * The analyzer splits words on whitespace and punctuation so that partial complement text
	 * matches, and a sortable copy is also kept.
	 */
	@Getter
	@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao"))
	@Length(max = 100)
	@Caption("Complemento")
	@SortableField(forField = "complemento")
	private String complemento;

	@Getter
	@ManyToOne
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@JoinColumn
	@Caption("Cidade")
	@DiffRevisionIgnoreProperties({
			"id", "pais", "descricaoAbreviada", "codigoNacional", "ativa", "dataCriacao",
			"programa", "usuario", "idUnico"
	})
	private Cidade cidade;

	@Getter
	@IndexedEmbedded
	@ManyToOne
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@JoinColumn(name = "LOGRADOURO_IDKEY")
	@Caption("Logradouro")
	@DiffRevisionIgnoreProperties({
			"id", "descLogradouroInicio", "inativo", "descricaoAnterior",
			"logradouroInicio", "dataCriacao", "programa", "usuario", "idunico"
	})
	private Logradouro logradouro;

	@Getter
	@IndexedEmbedded
	@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
	@ManyToOne
	@JoinColumn(name = "BAIRRO_IDKEY")
	@Caption("Bairro")
	@DiffRevisionIgnoreProperties({
			"id", "inativo", "exclusaoLogica", "idunico"
	})
	private Bairro bairro;

	/**
	 * CEP is held as a number and indexed through LongBridge with an analyzer that strips special
	 * characters.
	 */
	@Getter
	@Field(analyzer = @Analyzer(definition = "removeCaracteresEspeciais"))
	@FieldBridge(impl = LongBridge.class)
	@Caption("CEP")
	private Long cep;

	/**
	 * Filled from its own sequence, and the annotation also applies it on merge. The value is left
	 * out of revision diffs.
	 */
	@Getter
	@Column(name = "IDCADASTROGERALISS")
	@EloSequence(sequenceName = "s26tribcadastrogeral", applyOnMerge = true)
	@DiffRevisionIgnore
	private Long cadastroGeralISS;

	/**
	 * These Boolean flags pass through BooleanToStringConverter, so the column holds a string form
	 * rather than a boolean. Most default to FALSE when an instance is built in Java.
	 */
	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Exclusão Lógica")
	private Boolean exclusaoLogica = Boolean.FALSE;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Englobado")
	private Boolean englobado = Boolean.FALSE;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Suspenso Emissão")
	private Boolean suspensoEmissao = Boolean.FALSE;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Correspondência Local")
	private Boolean correspondenciaLocal = Boolean.FALSE;

	/**
	 * Both dates default to the day the object is constructed, and values loaded from the database
	 * replace them. They differ from horaInclusao and horaAlteracao, which Hibernate stamps
	 * itself.
	 */
	@Getter
	@Caption("Data da Inclusão")
	private LocalDate dataInclusao = LocalDate.now();

	@Getter
	@Caption("Data de Alteração")
	private LocalDate dataAlteracao = LocalDate.now();

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Débito Automático")
	private Boolean debitoAutomatico;

	@Getter
	@Length(max = 25)
	@Caption("Identificação")
	private String identificacao;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Endereço Entrega Carne Anual")
	private Boolean enderecoEntregaCarneAnual;

	@Getter
	@Length(max = 100)
	@Caption("Endereço Correspondência")
	private String enderecoCorrespondencia;

	@Getter
	@Length(max = 20)
	@Caption("Número Correspondência")
	private String numeroCorrespondencia;

	@Getter
	@Length(max = 100)
	@Caption("Complemento Correspondência")
	private String complementoCorrespondencia;

	@Getter
	@Length(max = 100)
	@Caption("Cidade/UF Correspondência")
	private String cidadeUfCorrespondencia;

	@Getter
	@Length(max = 20)
	@Caption("CEP Correspondência")
	private String cepCorrespondencia;

	@Getter
	@Length(max = 100)
	@Caption("Bairro Correspondencia")
	private String bairroCorrespondencia;

	@Getter
	@Length(max = 2)
	@Caption("UF Correspondência")
	private String ufCorrespondencia;

	@Getter
	@Length(max = 250)
	@Caption("Usuário da Última alteração")
	private String usuario;

	/**
	 * These three flags have no converter, so they use the default Boolean column mapping.
	 * permiteTomadorNaoIdentificado is the only one whose default is TRUE.
	 */
	@Getter
	@Caption("Visível NFSe")
	private Boolean visivelNfse = Boolean.FALSE;

	@Getter
	@Caption("Permite Tomador Não Identificado")
	private Boolean permiteTomadorNaoIdentificado = Boolean.TRUE;

	@Getter
	@Caption("Órgão Público")
	private Boolean orgaoPublico = Boolean.FALSE;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Permite desconto condicionado")
	private Boolean descontoCondicionado = Boolean.FALSE;

	@Getter
	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Substituição Tributária")
	@Column(name = "substituicaotributaria")
	private Boolean substituicaoTributariaCadastroGeral = Boolean.FALSE;

	/**
	 * Unlike the final lists, this field has a setter. mergeRegimeFiscalPeriodo still edits it in
	 * place so that orphanRemoval keeps tracking the same collection.
	 */
	@Getter
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroGeral")
	@AuditJoinTable(name = "REGIMEFISCALPER_CADASTRO_AUD")
	@Caption("Regimes Fiscais por Período")
	@DiffRevisionIgnoreProperties("id")
	private List<RegimeFiscalPeriodo> regimeFiscalPeriodo = new ArrayList<>();

	/**
	 * Hibernate loads observations newest first by their data column. Each observation carries a
	 * composite id that copies cadastroGeral and the tipoCadastro code.
	 */
	@Getter
	@OneToMany(mappedBy = "cadastroGeral", cascade = CascadeType.ALL, orphanRemoval = true)
	@Caption("Observações")
	@OrderBy("data desc")
	private List<CadastroGeralObservacao> observacoes = new ArrayList<>();

	/**
	 * Sanepar enrolments are loaded lazily and not audited, yet they are still cascaded and
	 * orphan-removed with this entity.
	 */
	@Getter
	@NotAudited
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "cadastroGeral")
	@Caption("Convênio Sanepar")
	private final List<SaneparMatricula> saneparMatriculas = new ArrayList<>();

	@Getter
	@Enumerated(EnumType.STRING)
	private TipoEnderecoCorrespondencia tipoEnderecoCorrespondencia;

	/**
	 * Hibernate sets horaInclusao on the first insert and horaAlteracao on every update, so values
	 * set in code are overwritten.
	 */
	@CreationTimestamp
	@Getter
	@Caption("Data e Hora da Inclusão")
	private LocalDateTime horaInclusao;

	@UpdateTimestamp
	@Getter
	@Caption("Data e Hora da ultima Alteração")
	private LocalDateTime horaAlteracao;

	/**
	 * Sorts by the numeric code of the registration type, and gives null when the type is unset,
	 * for example when TipoCadastro.getValue() is 2 the sort key is 2.
	 */
	@JsonIgnore
	@Field(name = "tipoCadastroCodigo_sort", analyze = Analyze.NO, store = Store.NO, index = Index.NO)
	@SortableField(forField = "tipoCadastroCodigo_sort")
	public Long getTipoCadastroCodigoSort() {
		return Optional.ofNullable(tipoCadastro)
				.map(TipoCadastro::getValue)
				.orElse(null);
	}

	/**
	 * Método legado que realizava a ordenação apenas pela TipoCadastro por meio do indexedEmbedded. Entretanto
	 * como TipoCadastro é um Enum, está refeita de forma a manter a compatibilidade.
	 * <p>
	 * Em casos novos, considerar as ordenações por getTipoCadastroCodigoSort() que realiza a ordenação pelo
	 * código TipoCadastro.
	 */
	@Deprecated
	@JsonIgnore
	@Field(name = "tipoCadastro_sort", analyze = Analyze.NO, store = Store.NO, index = Index.NO)
	@SortableField(forField = "tipoCadastro_sort")
	public TipoCadastro getTipoCadastroSortLegacy() {
		return tipoCadastro;
	}

	/**
	 * Indexed twice: as analyzed text for search, and as enderecoCompleto_sort for ordering. It is
	 * also left out of revision diffs.
	 */
	@Fields({
			@Field(analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBrancoEPontuacao")),
			@Field(name = "enderecoCompleto_sort", analyze = Analyze.YES, analyzer = @Analyzer(definition = "dividePalavrasNoEspacoEmBranco_query"))
	})
	@DiffRevisionIgnore
	@SortableField(forField = "enderecoCompleto_sort")
	public String getEnderecoFormatado() {
		// Builds the address from parts that may be missing. With all of them present it reads,
		// for example, "Rua Brasil, 10 - Centro - Apto 2".
		final StringBuilder result = new StringBuilder();
		if (logradouro != null) {
			// A null numero becomes an empty string through defaultString, which gives "Rua
			// Brasil, " when there is no number.
			result.append(logradouro.getTipoLogradouroDescricao())
					.append(" ")
					.append(logradouro.getDescricao())
					.append(", ")
					.append(StringUtils.defaultString(numero));
		}

		// Ver se não é melhor mover essa lógica para o ViewService
		if (bairro != null) {
			// When there is no logradouro, the text starts with the separator, so only a bairro
			// gives " - Centro".
			result.append(" - ").append(bairro.getDescricao());
		}

		if (complemento != null) {
			result.append(" - ").append(complemento);
		}

		// This never returns null; if logradouro, bairro and complemento are all null, the result
		// is an empty string.
		return result.toString();
	}

	@DiffRevisionIgnore
	public String getCidadeFormatada() {
		final StringBuilder result = new StringBuilder();

		// Gives "description/UF", or an empty string when cidade is null.
		if (cidade != null) {
			result.append(cidade.getDescricao())
					.append('/')
					.append(cidade.getUnidadeFederacao());
		}

		return result.toString();
	}

	@DiffRevisionIgnore
	public Optional<Proprietario> getProprietarioPrincipal() {
		// Returns the first owner flagged as principal in list order, or an empty Optional when
		// none is flagged.
		return proprietarios.stream().filter(Proprietario::getPrincipal).findFirst();
	}

	public Boolean possuiIsencaoCadastrada(){
		// Any linked exemption whose Isencao id is above 0 counts as registered, so an id of 0
		// does not count.
		Long idIsencaoPadrao = 0L;

		return this.getCadastroGeralIsencoes()
				.stream()
				.anyMatch(isencao -> isencao.getIsencao().getId() > idIsencaoPadrao);
	}

	//region Facet
	@Field(analyze = Analyze.NO)
	@Facet
	@DiffRevisionIgnore
	public String getTipoCadastroDescricao() {
		// Relies on tipoCadastro being set, as the @NotNull constraint requires, and exposes its
		// description as a facet value.
		return getTipoCadastro().getDescricao();
	}

	@Field(analyze = Analyze.NO)
	@Facet
	@DiffRevisionIgnore
	public String getExclusaoLogicaDescricao() {
		// Indexes the flag as the text "true" or "false" so search results can be faceted on it.
		return exclusaoLogica.toString();
	}
	//endregion

	@JsonIgnore
	@DiffRevisionIgnore
	public Pessoa getPessoaResponsavel() {
		// For a real-estate registration, the responsible person is an owner's pessoa marked
		// co-responsible principal. findAny picks one if several are marked, and the
		// registration's own pessoa is used when none is.
		if (TipoCadastro.IMOBILIARIO.equals(this.getTipoCadastro())) {
			return this.getProprietarios().stream()
					.filter(Proprietario::getCoResponsavelPrincipal)
					.map(Proprietario::getPessoa)
					.findAny()
					.orElse(this.getPessoa());
		} else {
			return this.getPessoa();
		}
	}

	/**
	 * Syncs the observation list with the incoming list: it adds items not yet present, updates
	 * matching ones in place and drops those that are missing. Presence is decided by the
	 * observations' equals. Every incoming item needs an id, and tipoCadastro must be set.
	 */
	public void addObservacoes(final List<CadastroGeralObservacao> observacoes) {
		final List<CadastroGeralObservacao> novasObservacoes = observacoes.stream()
				.filter(novoRegistro -> !this.getObservacoes().contains(novoRegistro))
				.collect(Collectors.toList());

		final List<CadastroGeralObservacao> removerObservacoes = this.getObservacoes().stream()
				.filter(registroDeletar -> !observacoes.contains(registroDeletar))
				.collect(Collectors.toList());

		// New observations take this registration's code and type code into their composite id
		// before they are attached.
		novasObservacoes.forEach(observacao -> {
			observacao.getId().setCadastroGeral(this.getCadastroGeral());
			observacao.getId().setTipoCadastro(this.getTipoCadastro().getValue());
			observacao.setCadastroGeral(this);
		});

		// This runs before the new items are added, so only observations already present are
		// compared. When ids match, it copies the description and both restriction flags onto the
		// managed instance.
		this.observacoes.forEach(observacao -> observacoes.forEach(observacaoNova -> {
			if (observacao.getId().equals(observacaoNova.getId())) {
				if (!observacao.getDescricao().equals(observacaoNova.getDescricao())) {
					observacao.setDescricao(observacaoNova.getDescricao());
				}
				if (!Objects.equals(observacao.getRestritivaCadastro(), observacaoNova.getRestritivaCadastro())) {
					observacao.setRestritivaCadastro(observacaoNova.getRestritivaCadastro());
				}
				if (!Objects.equals(observacao.getRestritivaContribuinte(), observacaoNova.getRestritivaContribuinte())) {
					observacao.setRestritivaContribuinte(observacaoNova.getRestritivaContribuinte());
				}
			}
		}));

		// Items to add and items to remove are disjoint, because one set comes from outside the
		// current list and the other from inside it, so the order of addAll and removeAll does not
		// change the result.
		this.getObservacoes().addAll(novasObservacoes);
		this.getObservacoes().removeAll(removerObservacoes);
	}

	public void mergeProprietarios(final List<Proprietario> novosProprietarios) {
		// Owners are matched by person id and combined through Proprietario::merge, and the result
		// is written back into the same list.
		List<Proprietario> merged = ListUtils.merge(getProprietarios(), novosProprietarios, Proprietario::getIdPessoa, Proprietario::merge);
		// Clearing and refilling keeps the collection instance that Hibernate tracks, which orphan
		// removal needs; assigning a new list here would break that tracking.
		getProprietarios().clear();
		getProprietarios().addAll(merged);
	}

	public void mergeRespostaAvulso(final List<RespostaAvulso> respostas) {
		// Answers are matched by their id. Each merged answer is pointed back at this entity
		// because the mappedBy side owns the foreign key.
		List<RespostaAvulso> merged = ListUtils.merge(getRespostasAvulso(), respostas, Resposta::getId, RespostaAvulso::merge);
		merged.forEach(resposta -> resposta.setCadastroGeral(this));
		getRespostasAvulso().clear();
		getRespostasAvulso().addAll(merged);
	}

	public void mergeRegimeFiscalPeriodo(final List<RegimeFiscalPeriodo> regimes) {
		// Regime periods are matched by the id of their RegimeFiscal, so one entry is kept for
		// each regime.
		List<RegimeFiscalPeriodo> merged = ListUtils.merge(getRegimeFiscalPeriodo(), regimes, regime -> regime.getRegimeFiscal().getId(),
				RegimeFiscalPeriodo::merge);
		merged.forEach(regime -> regime.setCadastroGeral(this));
		getRegimeFiscalPeriodo().clear();
		getRegimeFiscalPeriodo().addAll(merged);
	}

	public void mergeSaneparMatriculas(final List<SaneparMatricula> saneparMatriculas) {
		// Enrolments are matched by their own id, and the back-reference is set before the
		// in-place refill.
		List<SaneparMatricula> merged = ListUtils.merge(getSaneparMatriculas(), saneparMatriculas, SaneparMatricula::getId,
				SaneparMatricula::merge);
		merged.forEach(matricula -> matricula.setCadastroGeral(this));
		getSaneparMatriculas().clear();
		getSaneparMatriculas().addAll(merged);
	}

	public void addRespostaAvulso(final RespostaAvulso respostaAvulso) {
		// Sets both sides of the relation, because the answer's cadastroGeral field is what gets
		// persisted.
		getRespostasAvulso().add(respostaAvulso);
		respostaAvulso.setCadastroGeral(this);
	}

	protected void addProprietarios(final Proprietario proprietario) {
		// Sets the back-reference even though the join column on this side drives the foreign key.
		proprietario.setCadastroGeral(this);
		proprietarios.add(proprietario);
	}

	protected void addObservacoes(final CadastroGeralObservacao observacao) {
		// Rebuilds the composite id from this registration's code and type code and keeps only the
		// incoming sequencia. The observation must already have an id, and tipoCadastro must be
		// set.
		observacao.setId(CadastroGeralObservacaoId.builder()
				.cadastroGeral(this.getCadastroGeral())
				.tipoCadastro(this.getTipoCadastro().getValue())
				.sequencia(observacao.getId().getSequencia())
				.build());
		observacao.setCadastroGeral(this);
		observacoes.add(observacao);
	}

	/**
	 * Re-stamps every observation id with the current cadastroGeral and type code. It must run
	 * after either of those changes, such as when the code is assigned, or the ids would still
	 * hold the old values.
	 */
	public void atualizaReferenciaObservacoes() {
		this.getObservacoes()
				.stream()
				.map(CadastroGeralObservacao::getId)
				.forEach(cadastroGeralObservacaoId -> {
					cadastroGeralObservacaoId.setTipoCadastro(this.getTipoCadastro().getValue());
					cadastroGeralObservacaoId.setCadastroGeral(this.getCadastroGeral());
				});
	}

	public EnderecoCadastroGeralDTO toEnderecoCadastroGeralDTO() {
		final EnderecoCadastroGeralDTO dto = new EnderecoCadastroGeralDTO();

		// Each DTO field is set only when its source is non-null, so absent parts keep the DTO's
		// defaults.
		Optional.ofNullable(getId()).ifPresent(dto::setIdCadastro);
		Optional.ofNullable(getTipoCadastro()).map(TipoCadastro::getValue).ifPresent(dto::setTipoCadastro);
		Optional.ofNullable(getCadastroGeral()).ifPresent(dto::setCadastroGeral);
		Optional.ofNullable(getCep()).ifPresent(dto::setCep);
		Optional.ofNullable(getNumero()).ifPresent(dto::setNumero);
		Optional.ofNullable(getCidade()).map(Cidade::getDescricao).ifPresent(dto::setCidade);
		Optional.ofNullable(getCidade()).map(Cidade::getUnidadeFederacao).ifPresent(dto::setUnidadeFederacao);
		Optional.ofNullable(getBairro()).map(Bairro::getDescricao).ifPresent(dto::setBairro);
		// getEnderecoFormatado never returns null, so the full address is always set, even if only
		// as an empty string.
		Optional.ofNullable(getEnderecoFormatado()).ifPresent(dto::setEnderecoCompleto);
		Optional.ofNullable(getLogradouro()).map(Logradouro::getTipoLogradouro).map(TipoLogradouro::getDescricao).ifPresent(dto::setTipoLogradouro);
		Optional.ofNullable(getLogradouro()).map(Logradouro::getDescricao).ifPresent(dto::setLogradouro);
		Optional.ofNullable(getPessoa()).map(Pessoa::getNome).ifPresent(dto::setPessoaNome);
		Optional.ofNullable(getPessoa()).map(Pessoa::getCnpjCpf).ifPresent(dto::setCnpjCpf);
		Optional.ofNullable(getPessoa()).map(Pessoa::getId).ifPresent(dto::setCodigoPessoa);
		Optional.ofNullable(getPessoa()).map(Pessoa::getTipoPessoa).ifPresent(dto::setTipoPessoa);
		Optional.ofNullable(getPessoa()).map(Pessoa::getRg).ifPresent(dto::setRg);
		Optional.ofNullable(getComplemento()).ifPresent(dto::setComplemento);

		// The responsible person follows getPessoaResponsavel, so a real-estate registration may
		// show an owner here who differs from pessoaNome.
		Optional<Pessoa> responsavel = Optional.ofNullable(getPessoaResponsavel());
		if (responsavel.isPresent()) {
			responsavel.map(Pessoa::getNome).ifPresent(dto::setPessoaNomeResponsavel);
			responsavel.map(Pessoa::getCnpjCpf).ifPresent(dto::setCnpjCpfResponsavel);
			responsavel.map(Pessoa::getId).ifPresent(dto::setCodigoPessoaResponsavel);
			responsavel.map(Pessoa::getTipoPessoa).ifPresent(dto::setTipoPessoaResponsavel);
		}
		return dto;
	}

	@JsonIgnore
	public CadastroGeralDTO toCadastroGeralDTO() {
		CadastroGeralDTO dto = new CadastroGeralDTO();
		// The id is copied even when it is null, while the other fields are copied only when
		// present.
		dto.setId(this.id);
		Optional.ofNullable(this.getTipoCadastro()).map(TipoCadastro::getValue).ifPresent(dto::setTipoCadastro);
		Optional.ofNullable(this.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
		Optional.ofNullable(this.getCidade()).ifPresent(cidade -> dto.setCidadeCadastro(cidade.getDescricao()));
		Optional.ofNullable(this.getCidade()).ifPresent(cidade -> dto.setUfCadastro(cidade.getUnidadeFederacao()));
		Optional.ofNullable(this.getBairro()).ifPresent(bairro -> dto.setBairroCadastro(bairro.getDescricao()));
		// When there is no logradouro or type, both logradouro-type fields are set to empty
		// strings instead of being left unset.
		Optional.ofNullable(this.getLogradouro()).map(Logradouro::getTipoLogradouro).ifPresentOrElse(
			tipoLogradouro -> {
				dto.setTipoLogradouroCadastro(tipoLogradouro.getSigla());
				dto.setTipoLogradouroDescricaoCadastro(tipoLogradouro.getDescricao());
			},
			() -> {
				dto.setTipoLogradouroCadastro("");
				dto.setTipoLogradouroDescricaoCadastro("");
			}
		);
		Optional.ofNullable(this.getLogradouro()).ifPresent(logradouro -> dto.setLogradouroCadastro(logradouro.getDescricao()));
		Optional.ofNullable(this.getNumero()).ifPresent(dto::setNumeroCadastro);
		// The numeric CEP is turned into text with Long.toString, so 80010000 becomes "80010000".
		Optional.ofNullable(this.getCep()).ifPresent(cep -> dto.setCepCadastro(cep.toString()));
		// A null complement becomes an empty string.
		dto.setComplementoCadastro(ObjectUtils.firstNonNull(this.getComplemento(), StringUtils.EMPTY));
		Optional.ofNullable(this.getDataInclusao()).ifPresent(dto::setDataInclusao);
		Optional.ofNullable(this.getDataAlteracao()).ifPresent(dto::setDataAlteracao);
		return dto;
	}

	@JsonIgnore
	public CadastroGeralDTO toCadastroGeralDTOWithPessoa() {
		// Starts from the base DTO and adds the person's data only when a pessoa is linked.
		// Otherwise the person fields keep their DTO defaults.
		CadastroGeralDTO dto = this.toCadastroGeralDTO();

		if(Objects.nonNull(this.getPessoa())) {
			PessoaDTO pessoaDTO = new PessoaDTO();
			pessoaDTO.setPessoa(this.getPessoa().getId());
			Optional.ofNullable(this.getPessoa().getTipoPessoa()).map(TipoPessoa::getValue).ifPresent(pessoaDTO::setTipoPessoa);
			pessoaDTO.setCnpjCpf(this.getPessoa().getCnpjCpf());
			pessoaDTO.setNome(this.getPessoa().getNome());
			dto.setPessoaDTO(pessoaDTO);
			// The person id, name, trade name and CNPJ/CPF are written both inside the nested
			// PessoaDTO and at the top level of the DTO.
			dto.setPessoa(this.getPessoa().getId());
			dto.setNome(this.getPessoa().getNome());
			dto.setNomeFantasia(this.getPessoa().getNomeFantasia());
			dto.setCnpjCpf(this.getPessoa().getCnpjCpf());	
		}

		// no cadastro imobiliário, o DTO também é repassado ao próprio cadastro
		if (this instanceof CadastroImobiliario) {
			((CadastroImobiliario) this).setEnderecoCadastroGeralDTO(dto);
		}

		return dto;
	}

}
