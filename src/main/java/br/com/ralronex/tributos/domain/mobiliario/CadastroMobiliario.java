/*
 * Persists the business-registration part of a cadastro geral as a joined subclass, audited by
 * Envers and indexed by Hibernate Search, with its child rows held in final lists. There are two
 * update paths. set(dto) writes only the non-null values of an alteração cadastral. merge(toMerge)
 * copies every editable field from a record with the same id, reconciles each cascaded child list
 * through ListUtils.merge, refills the managed list in place and then relinks the children with
 * atualizaReferencias. Both paths stamp the alteration date, and derived getters give the current
 * situação, the last sequence and the facet strings used by search. Equality and toString take
 * only the members of CadastroGeral, since no member here is marked for inclusion.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.CalculatedModel;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.NaturezaJuridica;
import br.com.ralronex.tributos.domain.RepresentanteLegal;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;
import br.com.ralronex.tributos.dto.CadastroMobiliarioAlteracaoCadastralDTO;
import br.com.ralronex.tributos.util.ListUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import javax.persistence.CascadeType;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;
import org.springframework.util.Assert;
import br.com.ralronex.tributos.domain.CategoriaMobiliario;
import br.com.ralronex.tributos.domain.ClassificacaoMobiliario;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.PessoaMobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.enums.PorteEmpresa;
import java.math.BigDecimal;
import java.time.LocalDate;
import javax.persistence.Convert;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import br.com.ralronex.tributos.domain.CadastroGeral;

import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.envers.Audited;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;

/**
 * Business registration: the part of a cadastro geral kept in TRIBCADASTROMOBILIARIO (joined on TRIBCADASTROGERAL_IDKEY).
 */
@Entity
@Table(name = "TRIBCADASTROMOBILIARIO")
@Indexed
@Audited
@PrimaryKeyJoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class CadastroMobiliario extends CadastroGeral {

    /**
     * Areas may be null; merge copies them as they come, while set(dto) replaces only
     * areaUtilizada and areaConstruida, and only with non-null values.
     */
    private BigDecimal areaBombeiro;

    private BigDecimal areaConstruida;

    private BigDecimal areaPatio;

    private BigDecimal areaPublicidade1;

    private BigDecimal areaPublicidade2;

    private BigDecimal areaUtilizada;

    /**
     * Full-text field in the search index, analyzed by default since no Analyze option is given.
     */
    @Field
    private String atividadePrincipal;

    /**
     * Linked property, kept by its legacy pair (tipocadastroimobiliario, cadastrogeralimobiliario),
     * as the cálculo SQL joins it.
     */
    @ManyToOne
    @JoinColumns({
            // Each column of the pair points at one column of CadastroImobiliario's key:
            // tipocadastroimobiliario at tipocadastro and cadastrogeralimobiliario at
            // cadastrogeral.
            @JoinColumn(name = "tipocadastroimobiliario", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastrogeralimobiliario", referencedColumnName = "cadastrogeral")})
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private CadastroImobiliario cadastroImobiliario;

    /**
     * Same two-column link for the rural record, through tipocadastrorural and cadastrogeralrural.
     * In NOT_AUDITED target mode Envers keeps only the reference in each revision, so the linked
     * entity needs no audit history of its own.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "tipocadastrorural", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastrogeralrural", referencedColumnName = "cadastrogeral")})
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private CadastroRural cadastroRural;

    /**
     * The lookups below are linked in NOT_AUDITED mode too, so a revision of this record shows
     * which category was linked, not the category's state at that time.
     */
    @ManyToOne
    @JoinColumn(name = "categoriamobiliario")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private CategoriaMobiliario categoriaMobiliario;

    @ManyToOne
    @JoinColumn(name = "classificacaomobiliario")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private ClassificacaoMobiliario classificacaoMobiliario;

    /**
     * Typed as the base CadastroGeral, so the responsável can be a record of any kind; set(dto)
     * may put a bare instance here that carries only an id.
     */
    @ManyToOne
    @JoinColumn(name = "cmcresponsavel")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private CadastroGeral cmcResponsavel;

    private LocalDate dataAbertura;

    private LocalDate dataAlvara;

    private LocalDate dataAuditoriaFim;

    private LocalDate dataAuditoriaInicio;

    private LocalDate dataEncerramento;

    private LocalDate dataHomologacao;

    private LocalDate dataUltimaFiscalizacao;

    private LocalDate dataValidadeAlvara;

    private LocalDate dataValidadeBombeiro;

    /**
     * Boolean flags in this class go through BooleanToStringConverter, so they are stored as text
     * while null remains possible.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean dispensaNotaFiscal;

    private Long exercicioAlvara;

    private Long exercicioLaudo;

    private Long exercicioProcessoAbertura;

    private Long exercicioProcessoEncerramento;

    /**
     * Processes are kept as raw ids and exercícios, not as associations.
     */
    private Long idProcessoAbertura;

    private Long idProcessoEncerramento;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean inscricaoEstadual;

    private Long laudo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean microEmpresa;

    @ManyToOne
    @JoinColumn(name = "idnaturezajuridica")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private NaturezaJuridica naturezaJuridica;

    private Long numeroAlvara;

    private String numeroRegistro;

    /**
     * Federal registration (CNPJ) and registration at the junta comercial, as received from the
     * company integration (MobiliarioIntegracaoMapperService).
     */
    private String registroFederal;

    private String juntaComercial;

    private String observacaoAlvara;

    @ManyToOne
    @JoinColumn(name = "pessoaempresa")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Pessoa pessoaEmpresa;

    @ManyToOne
    @JoinColumn(name = "pessoamobiliario")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private PessoaMobiliario pessoaMobiliario;

    private PorteEmpresa porteEmpresa;

    private String protocolo;

    /**
     * Name of the company's legal representative, as received from the integration (MobiliarioIntegracaoMapperService).
     */
    private String gerente;

    private Long qtdeFuncionario;

    private BigDecimal valorIssEstimado;

    /**
     * Bean validation limits the SEI process number to 20 characters.
     */
    @Length(max = 20)
    private String processoSeiAbertura;

    private LocalDate dataProcessoSeiAbertura;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean substituicaoTributaria;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean superSimples;

    private String telefone;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean utilizaCupomFiscal;

    /**
     * Cascaded and orphan-removing: taking an item out of this list deletes its row on flush. The
     * list is final, so Lombok generates no setter for it and Hibernate keeps the same collection
     * instance; changes go through the list itself, as replace() does. Revision diffs ignore the
     * item id.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("Atividades")
    @DiffRevisionIgnoreProperties("id")
    private final List<CadastroMobiliarioAtividade> cadastroMobiliarioAtividades = new ArrayList<>();

    /**
     * Horários especiais and CNAEs follow the same cascade and orphan rules, and merge matches
     * them by the id of the horário or CNAE they link.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("Horários Especiais")
    @DiffRevisionIgnoreProperties("id")
    private final List<CadastroMobiliarioHorarioEspecial> cadastroMobiliarioHorariosEspeciais = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("CNAEs")
    @DiffRevisionIgnoreProperties("id")
    private final List<CadastroMobiliarioCnae> cadastroMobiliarioCnaes = new ArrayList<>();

    /**
     * Unidirectional: the rows carry the owner key, and the rows themselves are not audited.
     */
    @NotAudited
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROMOBILIARIO_IDKEY", referencedColumnName = "TRIBCADASTROGERAL_IDKEY")
    @Caption("Veículos")
    private final List<CadastroMobiliarioVeiculo> cadastroMobiliarioVeiculos = new ArrayList<>();

    /**
     * Like veículos, CBOs are owned through a join column on this side and left out of auditing;
     * merge matches them by their own id.
     */
    @NotAudited
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROMOBILIARIO_IDKEY", referencedColumnName = "TRIBCADASTROGERAL_IDKEY")
    @Caption("CBOs")
    private final List<CadastroMobiliarioCbo> cadastroMobiliarioCbos = new ArrayList<>();

    /**
     * Read-only here: professionals are saved and removed through their own service.
     */
    @OneToMany(mappedBy = "cadastroMobiliario")
    @Caption("Profissionais")
    private final List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionais = new ArrayList<>();

    /**
     * Read-only here: services are saved per exercício through MobiliarioServicoService.
     */
    @NotAudited
    @OneToMany(mappedBy = "cadastroMobiliario")
    @Caption("Serviços")
    private final List<CadastroMobiliarioServico> cadastroMobiliarioServicos = new ArrayList<>();

    /**
     * Source of getSituacaoAtual and getLastSequenciaSituacao; merge does not touch this list, but
     * atualizaReferencias relinks its items.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("Situações")
    @DiffRevisionIgnoreProperties("id")
    private final List<CadastroMobiliarioSituacao> cadastroMobiliarioSituacoes = new ArrayList<>();

    @IndexedEmbedded
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("Contratos Sociais")
    private final List<ContratoSocial> contratosSocial = new ArrayList<>();

    /**
     * No orphanRemoval, as for the answers of the other cadastros.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "cadastroMobiliario")
    @Caption("Boletim Mobiliário")
    private final List<RespostaMobiliario> respostasMobiliarios = new ArrayList<>();

    /**
     * Cascaded and orphan-removing but not audited; merge matches publicidades by their own id.
     */
    @NotAudited
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroMobiliario")
    @Caption("Publicidades")
    private final List<MobiliarioPublicidade> publicidades = new ArrayList<>();

    /**
     * No cascade: saving this record neither inserts nor deletes representantes, and neither merge
     * nor atualizaReferencias touches this list.
     */
    @NotAudited
    @OneToMany(mappedBy = "cadastroMobiliario")
    @Caption("Representantes Legais")
    private final List<RepresentanteLegal> representantesLegais = new ArrayList<>();

    /**
     * The situação of the entry flagged as atual, or null when none is.
     */
    @JsonIgnore
    @CalculatedModel(fieldPath = "situacaoAtual", caption = "Situação Atual")
    public SituacaoMobiliario getSituacaoAtual() {
        // Boolean.TRUE.equals treats a null atual flag as false. When several entries are flagged
        // atual, the first in list order wins; for example [A atual=false, B atual=true, C
        // atual=true] gives B's situação.
        return cadastroMobiliarioSituacoes.stream()
                .filter(situacao -> Boolean.TRUE.equals(situacao.getAtual()))
                .map(CadastroMobiliarioSituacao::getSituacaoMobiliario)
                .findFirst()
                .orElse(null);
    }

    /**
     * True when the company has at least one social contract (contrato social) registered.
     */
    @JsonIgnore
    public boolean isPossuiContratoSocial() {
        return !contratosSocial.isEmpty();
    }

    /**
     * Highest sequência of the situações, 0 when there is none.
     */
    @JsonIgnore
    public Long getLastSequenciaSituacao() {
        // Null sequences are skipped before the maximum is taken: sequences 1, null and 3 give 3,
        // and an empty list or a list holding only nulls gives 0.
        return cadastroMobiliarioSituacoes.stream()
                .map(CadastroMobiliarioSituacao::getSequencia)
                .filter(Objects::nonNull)
                .max(Long::compare)
                .orElse(0L);
    }

    /**
     * Whether a service of the given exercício is already linked.
     */
    public boolean possuiServicoNoExercicio(Long exercicio) {
        // Services without a servico are skipped, and exercícios are compared with Objects.equals,
        // so a null argument matches a servico whose exercicio is also null. With services of 2022
        // and 2023, asking for 2023 gives true and 2024 gives false.
        return cadastroMobiliarioServicos.stream()
                .map(CadastroMobiliarioServico::getServico)
                .filter(Objects::nonNull)
                .anyMatch(servico -> Objects.equals(servico.getExercicio(), exercicio));
    }

    /**
     * Applies the non-null scalar values of an alteração cadastral. The associations (pessoas,
     * categoria, classificação, CNAEs, regimes) are resolved by the service before this call.
     */
    public void set(CadastroMobiliarioAlteracaoCadastralDTO dto) {
        // A null in the DTO leaves the current value, so this path can set fields but never clear
        // them.
        Optional.ofNullable(dto.getDataAbertura()).ifPresent(this::setDataAbertura);
        Optional.ofNullable(dto.getDataEncerramento()).ifPresent(this::setDataEncerramento);
        Optional.ofNullable(dto.getDataValidadeAlvara()).ifPresent(this::setDataValidadeAlvara);
        Optional.ofNullable(dto.getDataUltimaFiscalizacao()).ifPresent(this::setDataUltimaFiscalizacao);
        Optional.ofNullable(dto.getAreaUtilizada()).ifPresent(this::setAreaUtilizada);
        Optional.ofNullable(dto.getAreaConstruida()).ifPresent(this::setAreaConstruida);
        Optional.ofNullable(dto.getExercicioAlvara()).ifPresent(this::setExercicioAlvara);
        Optional.ofNullable(dto.getExercicioProcessoAbertura()).ifPresent(this::setExercicioProcessoAbertura);
        Optional.ofNullable(dto.getExercicioProcessoEncerramento()).ifPresent(this::setExercicioProcessoEncerramento);
        Optional.ofNullable(dto.getNumeroAlvara()).ifPresent(this::setNumeroAlvara);
        Optional.ofNullable(dto.getNumeroRegistro()).ifPresent(this::setNumeroRegistro);
        Optional.ofNullable(dto.getDataValidadeBombeiro()).ifPresent(this::setDataValidadeBombeiro);
        // The responsável arrives as the id of its cadastro geral; a reference carrying the id is
        // enough for the foreign key.
        Optional.ofNullable(dto.getCmcResponsavel())
                .filter(idResponsavel -> cmcResponsavel == null || !idResponsavel.equals(cmcResponsavel.getId()))
                .ifPresent(idResponsavel -> {
                    // Reached only when there is no current responsável or its id differs from the
                    // DTO's, so otherwise the loaded instance is kept. For example, current 10 and
                    // DTO 10 change nothing, while DTO 12 puts in a new instance carrying only id
                    // 12, whose other properties read as unset until the record is loaded again.
                    CadastroGeral responsavel = new CadastroGeral();
                    responsavel.setId(idResponsavel);
                    setCmcResponsavel(responsavel);
                });
        // Stamped with today's date by the system clock, even when every DTO value was null and
        // nothing else changed.
        setDataAlteracao(LocalDate.now());
    }

    /**
     * Copies the editable data of a record built from the DTO (same id) into this managed one.
     * Child lists are merged in place; situações, contratos sociais, profissionais and serviços
     * have their own endpoints and stay as they are.
     */
    public CadastroMobiliario merge(CadastroMobiliario toMerge) {
        // toMerge must carry an id: a null id throws NullPointerException from equals, and a
        // different id makes Assert.isTrue throw IllegalArgumentException with the given message.
        Assert.isTrue(toMerge.getId().equals(this.getId()), "Para fazer o merge, os cadastros devem ter o mesmo id");

        // Unlike set(dto), every value is copied as it is, nulls included, so a field that is
        // empty in toMerge is cleared here.
        this.setCadastroGeralAnterior(toMerge.getCadastroGeralAnterior());
        this.setPessoa(toMerge.getPessoa());
        this.setNumeroRegistro(toMerge.getNumeroRegistro());
        this.setAtividadePrincipal(toMerge.getAtividadePrincipal());
        this.setCadastroImobiliario(toMerge.getCadastroImobiliario());
        this.setCadastroRural(toMerge.getCadastroRural());
        this.setCidade(toMerge.getCidade());
        this.setLogradouro(toMerge.getLogradouro());
        this.setNumero(toMerge.getNumero());
        this.setCep(toMerge.getCep());
        this.setBairro(toMerge.getBairro());
        this.setComplemento(toMerge.getComplemento());
        this.setTelefone(toMerge.getTelefone());
        this.setExercicioAlvara(toMerge.getExercicioAlvara());
        this.setNumeroAlvara(toMerge.getNumeroAlvara());
        this.setDataAlvara(toMerge.getDataAlvara());
        this.setDataValidadeAlvara(toMerge.getDataValidadeAlvara());
        this.setDataAbertura(toMerge.getDataAbertura());
        this.setExercicioProcessoAbertura(toMerge.getExercicioProcessoAbertura());
        this.setIdProcessoAbertura(toMerge.getIdProcessoAbertura());
        this.setProcessoSeiAbertura(toMerge.getProcessoSeiAbertura());
        this.setDataProcessoSeiAbertura(toMerge.getDataProcessoSeiAbertura());
        this.setPessoaMobiliario(toMerge.getPessoaMobiliario());
        this.setCmcResponsavel(toMerge.getCmcResponsavel());
        this.setObservacaoAlvara(toMerge.getObservacaoAlvara());
        this.setNaturezaJuridica(toMerge.getNaturezaJuridica());
        this.setPorteEmpresa(toMerge.getPorteEmpresa());
        this.setClassificacaoMobiliario(toMerge.getClassificacaoMobiliario());
        this.setCategoriaMobiliario(toMerge.getCategoriaMobiliario());
        this.setMicroEmpresa(toMerge.getMicroEmpresa());
        this.setDispensaNotaFiscal(toMerge.getDispensaNotaFiscal());
        this.setSubstituicaoTributaria(toMerge.getSubstituicaoTributaria());
        this.setSubstituicaoTributariaCadastroGeral(toMerge.getSubstituicaoTributariaCadastroGeral());
        this.setDescontoCondicionado(toMerge.getDescontoCondicionado());
        this.setVisivelNfse(toMerge.getVisivelNfse());
        this.setUtilizaCupomFiscal(toMerge.getUtilizaCupomFiscal());
        this.setDataAuditoriaInicio(toMerge.getDataAuditoriaInicio());
        this.setDataAuditoriaFim(toMerge.getDataAuditoriaFim());
        this.setDataHomologacao(toMerge.getDataHomologacao());
        this.setAreaUtilizada(toMerge.getAreaUtilizada());
        this.setAreaConstruida(toMerge.getAreaConstruida());
        this.setAreaBombeiro(toMerge.getAreaBombeiro());
        this.setAreaPublicidade1(toMerge.getAreaPublicidade1());
        this.setAreaPublicidade2(toMerge.getAreaPublicidade2());
        this.setAreaPatio(toMerge.getAreaPatio());
        this.setQtdeFuncionario(toMerge.getQtdeFuncionario());
        this.setValorIssEstimado(toMerge.getValorIssEstimado());
        this.setProtocolo(toMerge.getProtocolo());
        this.setPermiteTomadorNaoIdentificado(toMerge.getPermiteTomadorNaoIdentificado());
        this.setLaudo(toMerge.getLaudo());
        this.setExercicioLaudo(toMerge.getExercicioLaudo());
        this.setDataValidadeBombeiro(toMerge.getDataValidadeBombeiro());
        this.setTipoEnderecoCorrespondencia(toMerge.getTipoEnderecoCorrespondencia());
        this.setCepCorrespondencia(toMerge.getCepCorrespondencia());
        this.setEnderecoCorrespondencia(toMerge.getEnderecoCorrespondencia());
        this.setNumeroCorrespondencia(toMerge.getNumeroCorrespondencia());
        this.setComplementoCorrespondencia(toMerge.getComplementoCorrespondencia());
        this.setBairroCorrespondencia(toMerge.getBairroCorrespondencia());
        this.setCidadeUfCorrespondencia(toMerge.getCidadeUfCorrespondencia());
        this.setUfCorrespondencia(toMerge.getUfCorrespondencia());

        // Linked rows are matched by the record they link; the merge of each copies its flags.
        replace(cadastroMobiliarioAtividades, ListUtils.merge(cadastroMobiliarioAtividades, toMerge.getCadastroMobiliarioAtividades(),
                item -> item.getAtividade().getId(), CadastroMobiliarioAtividade::merge));
        // Each list is matched by a key, here the id of the linked horário; replace then copies
        // the result of ListUtils.merge into the managed list.
        replace(cadastroMobiliarioHorariosEspeciais, ListUtils.merge(cadastroMobiliarioHorariosEspeciais, toMerge.getCadastroMobiliarioHorariosEspeciais(),
                item -> item.getHorarioEspecial().getId(), CadastroMobiliarioHorarioEspecial::merge));
        replace(cadastroMobiliarioCnaes, ListUtils.merge(cadastroMobiliarioCnaes, toMerge.getCadastroMobiliarioCnaes(),
                item -> item.getCnae().getId(), CadastroMobiliarioCnae::merge));
        // Veículos are matched by the linked veículo's id, while CBOs, respostas and publicidades
        // below are matched by their own row id.
        replace(cadastroMobiliarioVeiculos, ListUtils.merge(cadastroMobiliarioVeiculos, toMerge.getCadastroMobiliarioVeiculos(),
                item -> item.getVeiculo().getId(), CadastroMobiliarioVeiculo::merge));
        replace(cadastroMobiliarioCbos, ListUtils.merge(cadastroMobiliarioCbos, toMerge.getCadastroMobiliarioCbos(),
                CadastroMobiliarioCbo::getId, CadastroMobiliarioCbo::merge));
        replace(respostasMobiliarios, ListUtils.merge(respostasMobiliarios, toMerge.getRespostasMobiliarios(),
                RespostaMobiliario::getId, RespostaMobiliario::merge));
        replace(publicidades, ListUtils.merge(publicidades, toMerge.getPublicidades(),
                MobiliarioPublicidade::getId, MobiliarioPublicidade::merge));
        // Collections kept in CadastroGeral go through its own merge methods, and observações go
        // through addObservacoes instead of a merge.
        this.mergeProprietarios(toMerge.getProprietarios());
        this.mergeRegimeFiscalPeriodo(toMerge.getRegimeFiscalPeriodo());
        this.mergeSaneparMatriculas(toMerge.getSaneparMatriculas());
        this.addObservacoes(toMerge.getObservacoes());
        // Runs after every list merge because items coming from toMerge can point at that other
        // instance. Since the child side owns the mappedBy foreign key, the link each child holds
        // decides which record its row is saved under.
        atualizaReferencias();
        // The alteration date is set on every merge, whether or not any value changed.
        this.setDataAlteracao(LocalDate.now());
        return this;
    }

    /**
     * Micro-empresa and Simples Nacional ("true"/"false", empty when unset) and the descriptions of the kind of person,
     * category and classification (empty when there is none) for the search's facets (FacetCadastroMobiliario).
     */
    @Field(name = "microEmpresa", analyze = Analyze.NO)
    @Facet(name = "microEmpresa", forField = "microEmpresa")
    @JsonIgnore
    public String getMicroEmpresaFacet() {
        return Optional.ofNullable(microEmpresa).map(String::valueOf).orElse("");
    }

    /**
     * Field and facet share the name superSimples. Analyze.NO keeps the value as a single token,
     * which Hibernate Search faceting requires.
     */
    @Field(name = "superSimples", analyze = Analyze.NO)
    @Facet(name = "superSimples", forField = "superSimples")
    @JsonIgnore
    public String getSuperSimplesFacet() {
        return Optional.ofNullable(superSimples).map(String::valueOf).orElse("");
    }

    /**
     * Without an explicit name, field and facet take the property name from the getter, here
     * pessoaMobiliarioDescricao.
     */
    @Field(analyze = Analyze.NO)
    @Facet
    @JsonIgnore
    public String getPessoaMobiliarioDescricao() {
        return Optional.ofNullable(pessoaMobiliario).map(PessoaMobiliario::getDescricao).orElse("");
    }

    @Field(analyze = Analyze.NO)
    @Facet
    @JsonIgnore
    public String getCategoriaMobiliarioDescricao() {
        return Optional.ofNullable(categoriaMobiliario).map(CategoriaMobiliario::getDescricao).orElse("");
    }

    @Field(analyze = Analyze.NO)
    @Facet
    @JsonIgnore
    public String getClassificacaoMobiliarioDescricao() {
        return Optional.ofNullable(classificacaoMobiliario).map(ClassificacaoMobiliario::getDescricao).orElse("");
    }

    /**
     * Points every child that keeps its own link to this record back at it.
     */
    public void atualizaReferencias() {
        // Veículos and CBOs are left out because their link is the join column on this side, not a
        // field of the child; profissionais, serviços and representantes are not relinked either.
        cadastroMobiliarioAtividades.forEach(item -> item.setCadastroMobiliario(this));
        cadastroMobiliarioHorariosEspeciais.forEach(item -> item.setCadastroMobiliario(this));
        cadastroMobiliarioCnaes.forEach(item -> item.setCadastroMobiliario(this));
        cadastroMobiliarioSituacoes.forEach(item -> item.setCadastroMobiliario(this));
        contratosSocial.forEach(item -> item.setCadastroMobiliario(this));
        respostasMobiliarios.forEach(item -> item.setCadastroMobiliario(this));
        publicidades.forEach(item -> item.setCadastroMobiliario(this));
    }

    /**
     * merged must be a different list object from current, or clear() would empty it before addAll
     * runs.
     */
    private static <T> void replace(List<T> current, List<T> merged) {
        // Refilled in place: Hibernate tracks orphan-removal collections by their instance.
        current.clear();
        current.addAll(merged);
    }
}
