package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.dto.DocumentoAutenticadoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, and toString prints a few scalar fields, so neither touches
 * the lazy associations or child lists.
 */
@Entity
@Table(name = "TRIBDOCUMENTO")
@ToString(of = {"id", "entidade", "exercicio", "tipoDocumento", "documento"})
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Audited
public class Documento implements EloEntity<Long>, Serializable {

    // Primary key, filled from the sequence S_TRIBDOCUMENTO_ID named in the annotation.
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBDOCUMENTO_ID")
    @EqualsAndHashCode.Include
    private Long id;

    // Lazy and excluded from auditing; when serialized, the listed properties of the linked entity
    // are left out.
    @NotAudited
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBENTIDADETRIBUTACAO_IDKEY")
    @JsonIgnoreProperties(value = {"modeloBci", "modeloBce", "parametroITBI", "entidade.brasao"})
    private EntidadeTributacao entidadeTributacao;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long tipoDocumento;

    @NotNull
    private Long documento;

    // Joined through a formula on the same tipodocumento column that the tipoDocumento field
    // writes, so this association is read-only and tipoDocumento decides which type is linked;
    // to() sets both from the same DocumentoTipo so they agree.
    @NotAudited
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnOrFormula(formula = @JoinFormula(value = "tipodocumento", referencedColumnName = "tipodocumento"))
    @JsonIgnoreProperties(value = {"outros", "textos", "assinaturas", "relatorios"})
    private DocumentoTipo documentoTipo;

    @Length(max = 20)
    @Column(name = "CNPJ_CPF")
    private String cnpjCpf;

    private LocalDate dataEmissao;

    private LocalDate dataSolicitacao;

    private LocalDate dataValidade;

    @Length(max = 150)
    private String outraFinalidade;

    // A ManyToOne with no fetch setting loads eagerly by JPA default; the listed collections of
    // the register are skipped in JSON output.
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    @MetaModelIgnore
    @JsonIgnoreProperties(
            value = {"cadastroGeralIsencoes", "cadastroImobiliarioAvaliacoes",
                    "cadastroImobiliarioSegmentos", "cadastroImobiliarioTestadas",
                    "boletinsImobiliarioTerreno", "imobiliarioTestadasGenericas"})
    private CadastroGeral cadastroGeral;

    private TipoCadastro tipoCadastro;

    // Separate copy of the register's own code, filled by to() from
    // cadastroGeral.getCadastroGeral(), beside the foreign key held by cadastroGeral.
    @Column(name = "cadastrogeral")
    private Long codigoCadastroGeral;

    @Length(max = 150)
    private String requerente;

    @Length(max = 20)
    private String cpfRequerente;

    private TipoPessoa tipoPessoaRequerente;

    // One-character code whose meaning depends on tipoDocumento; getSubTipoDescricao() reads it as
    // an alvará type or a debt-certificate type.
    @Length(max = 1)
    private String subTipo;

    @Length(max = 100)
    private String codigoValidacao;

    @NotAudited
    @ManyToOne
    @JoinColumn(name = "TRIBDOCUMENTOFINALIDADE_IDKEY")
    @JsonIgnoreProperties(value = {"entidadeTributacao", "tipoDocumento"})
    private DocumentoFinalidade documentoFinalidade;

    private Long sequenciaFinalidade;

    @NotAudited
    @ManyToOne
    private Pessoa pessoa;

    @Length(max = 250)
    private String usuario;

    // Stored through BooleanToStringConverter rather than as a native boolean; starts FALSE on new
    // instances, which isCancelado() relies on when it unboxes the value.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelado = Boolean.FALSE;

    @Column(name = "datacancelamento")
    private LocalDate dataCancelamento;

    @Column(name = "usuariocancelamento")
    private String usuarioCancelamento;

    @Column(name = "observacaocancelamento")
    private String observacaoCancelamento;

    @Column(name = "exercicioprocesso")
    private Long exercicioProcesso;

    @Column(name = "idprocesso")
    private Long idProcesso;

    // Cascades every operation but has no orphan removal, so taking an entry out of this list does
    // not delete its row.
    @NotAudited
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL)
    private List<DocumentoHistoricoSituacao> documentoHistoricoSituacoes = new ArrayList<>();

    // With orphan removal, an entry taken out of this list is deleted on flush; the child's
    // documento field must point back here, because the relation is mapped from that side.
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoPessoa> documentoPessoas = new ArrayList<>();

    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoItemDividaAtiva> documentoItemDividaAtivas = new ArrayList<>();

    // Self-reference through the tribdocumentopeticaocda join table, linking this document to
    // other Documento rows; there is no cascade, so linked documents must already be persisted.
    // getValorTotalDividaAtivasPeticao() sums their items.
    @NotAudited
    @OneToMany
    @JoinTable(name = "tribdocumentopeticaocda",
            joinColumns = {@JoinColumn(name = "idpeticao", referencedColumnName = "idkey")},
            inverseJoinColumns = {@JoinColumn(name = "idcertidaodividaativa", referencedColumnName = "idkey")}
    )
    @MetaModelIgnore
    private List<Documento> certidoesDividaAtivaPeticao = new ArrayList<>();

    @NotAudited
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoCertidaoItem> documentoCertidaoItems = new ArrayList<>();

    @NotAudited
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoResponsavel> documentoResponsaveis = new ArrayList<>();

    // Joined on the situacao column against idsituacaodocumento of SituacaoDocumento rather than
    // on its id; to() sets it to SituacaoDocumento.aberto().
    @NotAudited
    @ManyToOne
    @JoinColumn(name = "situacao", referencedColumnName = "idsituacaodocumento")
    private SituacaoDocumento situacao;

    private Boolean impresso = Boolean.FALSE;

    private String situacaoCadastral;

    private Boolean web = Boolean.FALSE;

    private Boolean assinadoDigitalmente = Boolean.FALSE;

    private String observacao;

    private String fundamentoLegal;

    // A value in idfundamentolegalcda with no matching row yields null instead of an exception.
    @NotAudited
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idfundamentolegalcda")
    @NotFound(action = NotFoundAction.IGNORE)
    private FundamentoLegalCda fundamentoLegalCda;

    @Column(name = "id_arquivo_unico")
    private Long idArquivoUnico;

    private Boolean certidaoEspecial = Boolean.FALSE;

    @Column(name = "idsequenciaitbi")
    private Long idSequenciaItbi;

    @NotAudited
    @Column(name = "enviadoprocuradoria")
    private Boolean enviadoProcuradoria = Boolean.FALSE;

    @Column(name = "idlaudo")
    private UUID idLaudo;

    @Column(name = "exercicioprojeto")
    private Long exercicioProjeto;

    @Column(name = "projeto")
    private Long numeroProjeto;

    private LocalDateTime dataEnvioProcuradoria;

    @NotAudited
    @Column(name = "url_arquivo_assinado")
    private String urlArquivoAssinado;

    @Column(name = "dataarqunifgerado")
    private LocalDateTime dataArquivoUnificadoGerado;

    @Column(name = "substituido")
    private Boolean substituido = Boolean.FALSE;

    @Column(name = "usuariosubstituicao")
    private String usuarioSubstituicao;

    @Column(name = "datasubstituicao")
    private LocalDate dataSubstituicao;

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    private String codigoPgd;

    private String numeroPrimeiroAlvara;

    private String anoEmissaoAlvara;

    private LocalDate dataPrimeiroAlvara;

    @Length(max = 50)
    private String codigoPrancha;

    @Column(name = "areaacrescimo")
    private BigDecimal areaAcrescimoOrDecrescimo;

    // Raw binary header content, loaded lazily and never written to JSON; rodape below is mapped
    // the same way.
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "cabecalho", length = 4000)
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] cabecalho;

    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "rodape", length = 4000)
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] rodape;

    @Length(max = 100)
    @Column(name = "numeropaf")
    private String numeroPaf;

    @Length(max = 100)
    @Column(name = "processoJudicial")
    private String processoJudicial;

    @Column(name = "areatotalconstruida")
    private BigDecimal areaTotalConstruida;

    @Column(name = "solicitacaoalvara")
    private Long solicitacaoAlvara;

    // Read-only view joined on the same tribcadastrogeral_idkey column that cadastroGeral uses, so
    // it follows that link; it is null when the view has no matching row.
    @ManyToOne(fetch = FetchType.LAZY)
    @NotAudited
    @JoinColumnOrFormula(
            formula = @JoinFormula(value = "tribcadastrogeral_idkey", referencedColumnName = "tribcadastrogeral_idkey")
    )
    @NotFound(action = NotFoundAction.IGNORE)
    private CadastroImobiliarioView cadastroImobiliarioView;

    @Column(name = "valorvenalinformado")
    private BigDecimal valorVenalInformado;

    // Kept out of JSON because it walks the item list; serializing it would load every item.
    @JsonIgnore
    public BigDecimal getValorTotalDividaAtivas() {
        // Sums getTotal() of each item starting from ZERO, so an empty list gives ZERO; a null
        // total makes BigDecimal.add throw NullPointerException. Example: totals 10.00 and 2.50
        // give 12.50.
        return documentoItemDividaAtivas.stream()
                .map(DocumentoItemDividaAtiva::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public BigDecimal getValorTotalDividaAtivasPeticao() {
        // Flattens the items of every linked document into one stream before summing. Example: one
        // linked document with items 10 and 5, another with 2.50, gives 17.50; no linked documents
        // gives ZERO.
        return certidoesDividaAtivaPeticao.stream()
                .flatMap(peticao -> peticao.getDocumentoItemDividaAtivas().stream())
                .map(DocumentoItemDividaAtiva::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    // Never returns null: every branch ends in a description or an empty string, and an unknown
    // subTipo, for which fromValue may give null, also yields "". It has no JsonIgnore, so it is
    // serialized with the entity.
    public String getSubTipoDescricao() {
        // Alvará-type documents read subTipo as a TipoAlvaraLocalizacao code.
        if (TipoDocumentoEnum.ALVARA_LOCALIZACAO.getCodigo().equals(tipoDocumento)) {
            return Optional.ofNullable(TipoAlvaraLocalizacao.fromValue(subTipo))
                    .map(TipoAlvaraLocalizacao::getDescricao)
                    .orElse("");
        }
        // Both certificate types read subTipo as a TipoCertidaoDebitos code; any other
        // tipoDocumento falls through to the empty string.
        if (Arrays.asList(TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo(), TipoDocumentoEnum.CERTIDAO_CADASTRO_MUNICIPAL.getCodigo()).contains(tipoDocumento)) {
            return Optional.ofNullable(TipoCertidaoDebitos.fromValue(subTipo))
                    .map(TipoCertidaoDebitos::getDescricao)
                    .orElse("");
        }
        return "";
    }

    @JsonIgnore
    public boolean isCancelado() {
        return getCancelado();
    }

    // Reads only fields already set, and skips each optional association that is null, so a partly
    // filled entity still converts; the DTO fields for those parts stay unset.
    public DocumentoAutenticadoDTO toDocumentoAutenticadoDTO() {
        DocumentoAutenticadoDTO documentoAutenticado = new DocumentoAutenticadoDTO();
        documentoAutenticado.setExercicio(exercicio);
        documentoAutenticado.setTipoDocumento(tipoDocumento);

        // impressaoWeb comes from the type first; the situation block below may then force it to
        // FALSE, so this step has to run before that one.
        if (Objects.nonNull(documentoTipo)) {
            documentoAutenticado.setDescricao(documentoTipo.getDescricao());
            documentoAutenticado.setImpressaoWeb(documentoTipo.getImpressaoWeb());
        }

        if (Objects.nonNull(documento)) {
            // The number is sent as text, and stays unset when documento is null.
            documentoAutenticado.setDocumento(documento.toString());
        }

        documentoAutenticado.setCnpjCpf(cnpjCpf);
        documentoAutenticado.setDataEmissao(dataEmissao);
        documentoAutenticado.setDataValidade(dataValidade);
        documentoAutenticado.setOutraFinalidade(outraFinalidade);
        documentoAutenticado.setRequerente(requerente);
        documentoAutenticado.setCpfRequerente(cpfRequerente);
        documentoAutenticado.setSubTipo(subTipo);

        if (Objects.nonNull(tipoPessoaRequerente)) {
            documentoAutenticado.setTipoPessoaRequerente(tipoPessoaRequerente.getValue());
        }

        if (Objects.nonNull(cadastroGeral)) {
            // The register type comes from cadastroGeral, not from the tipoCadastro field of this
            // entity; a register with a null type throws NullPointerException here.
            documentoAutenticado.setTipoCadastro(cadastroGeral.getTipoCadastro().getValue());
            documentoAutenticado.setCadastroGeral(cadastroGeral.getCadastroGeral());
        }

        Optional.ofNullable(documentoFinalidade)
                .ifPresent(finalidade -> documentoAutenticado.setFinalidade(finalidade.getDescricao()));

        Optional.ofNullable(situacao)
                .ifPresent(situacaoDocumento -> {
                    // Example: situation description "A" and subtype description "B" give "A - B";
                    // an empty subtype description leaves just "A".
                    var subTipoDescricao = getSubTipoDescricao();
                    if (subTipoDescricao.isEmpty()) {
                        documentoAutenticado.setDescricaoSituacao(situacaoDocumento.getDescricao());
                    } else {
                        documentoAutenticado.setDescricaoSituacao(situacaoDocumento.getDescricao() + " - " + getSubTipoDescricao());
                    }
                    // documentos em situação de cancelamento não podem ser impressos pela web
                    if (situacaoDocumento.getCancelamento()) {
                        documentoAutenticado.setImpressaoWeb(Boolean.FALSE);
                    }
                });
        return documentoAutenticado;
    }

    // Builds an unsaved document and does not persist it; cadastroGeral, pessoa and documentoTipo
    // are dereferenced, so none may be null. dataValidade, finalidade and requester fields are
    // left unset.
    public static Documento to(Long entidade, CadastroGeral cadastroGeral, LocalDate dataReferencia, Long numeroCertidao, Long anoCertidao, Pessoa pessoa, EntidadeTributacao entidadeTributacao, DocumentoTipo documentoTipo, String observacao) {
        Documento documento = new Documento();
        documento.setDocumento(numeroCertidao);
        documento.setEntidade(entidade);
        // tipoDocumento is taken from the type's id so the formula join on documentoTipo matches
        // the type set on the next lines.
        documento.setTipoDocumento(documentoTipo.getId());
        documento.setExercicio(anoCertidao);
        documento.setDocumentoTipo(documentoTipo);
        documento.setDataEmissao(dataReferencia);
        documento.setEntidadeTributacao(entidadeTributacao);
        documento.setTipoCadastro(cadastroGeral.getTipoCadastro());
        documento.setCadastroGeral(cadastroGeral);
        documento.setCodigoCadastroGeral(cadastroGeral.getCadastroGeral());
        documento.setPessoa(pessoa);
        // Copies the person's CNPJ/CPF as a snapshot; later changes to the person do not update
        // this column.
        documento.setCnpjCpf(documento.getPessoa().getCnpjCpf());
        documento.setSituacao(SituacaoDocumento.aberto());
        // Records the user returned by SecurityUtils at build time, not at save time.
        documento.setUsuario(SecurityUtils.getUserAise());
        documento.setObservacao(observacao);
        return documento;
    }

    public boolean deveEncerrarDocumentoAnterior() {
        // False when no type is linked; otherwise the type decides.
        return (documentoTipo != null && documentoTipo.encerraDocumentoAnterior());
    }

    public void alterarDataValidade(LocalDate novaDataValidade) {

        // A null date is ignored: nothing changes and no error is raised.
        if (novaDataValidade == null) {
            return;
        }

        // A date earlier than the emission date is rejected, for example the day before emission;
        // the same day is allowed. With no emission date this check is skipped.
        if (dataEmissao != null && novaDataValidade.isBefore(dataEmissao)) {
            throw new EloValidationException("Data de vencimento do documento não pode ser anterior a data de emissão.");
        }

        // When the type forbids changes, only a date equal to the current one passes, which
        // changes nothing; with no type linked, any date that passed the check above is accepted.
        if ((documentoTipo != null && !documentoTipo.permiteAlterarDataValidade()) && !Objects.equals(novaDataValidade, dataValidade)) {
            throw new EloValidationException("Parâmetro do sistema não permite alteração da data de validade.");
        }

        // Reached only after both checks pass.
        this.dataValidade = novaDataValidade;
    }
}
