/*
 * Audited JPA entity for one installment of a debt. Its composite key is built from the Debito's
 * six key parts plus the parcel number. It owns lists of taxes and observations that are saved and
 * deleted with it, and it derives totals and situation flags from them. The key must be set
 * through setDebitoAndUpdateIdParcela before setObservacoesId runs, because the observations copy
 * every part of it. copy builds the parcel of a transferred debt under a new cadastro and
 * subdívida.
 */
package br.com.ralronex.tributos.domain;

import org.hibernate.envers.RelationTargetAuditMode;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.springframework.beans.BeanUtils;

/**
 * Installment (parcela) of a tax debt, keyed by the debt's key plus the parcel number.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Audited
@Entity
@Table(name = "TRIBDEBITOPARCELA")
public class DebitoParcela implements EloEntity<DebitoParcelaId>, Serializable {

    /**
     * Composite key: the six debt parts come from the Debito, while the parcel number is set
     * separately and survives setDebitoAndUpdateIdParcela.
     */
    @EmbeddedId
    private DebitoParcelaId id;

    /**
     * Separate numeric column; copy leaves it unset on the new parcel.
     */
    @Column(name = "iddebitoparcela")
    @Caption("ID Débito Parcela")
    private Long idDebitoParcela;

    /**
     * Read-only: the key columns are written through id only.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These six columns are the debt parts of id; the debt's guiarecolhimento lands in the
            // key's divida part.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false)
    })
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Debito debito;

    @Caption("Data Vencimento")
    private LocalDate dataVencimento;

    @Caption("Data Lançamento")
    private LocalDate dataLancamento;

    @Caption("Data Correção")
    private LocalDate dataCorrecao;

    /**
     * Default eager load; Envers records only the reference here, since the target is marked not
     * audited.
     */
    @Caption("Situação")
    @ManyToOne
    @JoinColumn(name = "situacaodebito")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private SituacaoParcela situacaoDebito;

    @Caption("Data Situação")
    private LocalDate dataSituacao;

    @Caption("Situação Legal")
    private SituacaoLegal situacaoLegal;

    @Caption("Data Dívida Ativa")
    private LocalDate dataDividaAtiva;

    @Caption("Exercício Livro")
    private Long exercicioLivro;

    @Caption("Livro")
    private Long livro;

    @Caption("Folha")
    private Long numeroFolha;

    @Caption("Inscrição")
    private Long numeroInscricao;

    @Caption("Data Ajuizamento")
    private LocalDate dataAjuizamento;

    @Caption("Processo Judicial")
    private String processoJudicial;

    @Caption("Data Distribuição")
    private LocalDate dataDistribuicao;

    @Caption("Número Distribuição")
    private Long numeroDistribuicao;

    @Caption("Cartório")
    private Long idCartorio;

    @Caption("Protesto")
    private Long idProtesto;

    /**
     * Reference year and month (competência) of the parcel, e.g. for ISS launched ahead.
     */
    @Caption("Ano Referência")
    private Long anoReferencia;

    @Caption("Mês Referência")
    private Long mesReferencia;

    /**
     * Envers skips both child lists. Cascade ALL with orphan removal means that removing an item
     * from a list deletes its row when the session flushes. Both lists start empty, never null, on
     * a new instance.
     */
    @NotAudited
    @OneToMany(mappedBy = "debitoParcela", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoParcelaTributo> tributos = new ArrayList<>();

    @NotAudited
    @OneToMany(mappedBy = "debitoParcela", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoParcelaObservacao> observacoes = new ArrayList<>();

    /**
     * Links the parcel to its debt and copies the debt's key into the parcel's key (the parcel number is kept).
     */
    public void setDebitoAndUpdateIdParcela(Debito debito) {
        // Fails with a NullPointerException when debito is null.
        this.debito = debito;
        // A parcel built with the no-arg constructor has no key yet, so one is created here; an
        // existing key keeps its parcel number.
        if (Objects.isNull(this.id)) {
            this.id = new DebitoParcelaId();
        }
        this.id.setEntidade(debito.getEntidade());
        this.id.setExercicio(debito.getExercicio());
        this.id.setTipoCadastro(debito.getTipoCadastro());
        this.id.setCadastroGeral(debito.getCadastroGeralId());
        // The debt's guiaRecolhimento is stored as the key's divida part.
        this.id.setDivida(debito.getGuiaRecolhimento());
        this.id.setSubDivida(debito.getSubDivida());
    }

    public String getDescricaoSituacaoDebito() {
        // Null-safe: a parcel with no situation gives null instead of throwing.
        return Objects.nonNull(situacaoDebito) ? situacaoDebito.getDescricao() : null;
    }

    public boolean isEmProcessoJudicial() {
        // Null, empty or whitespace-only text counts as not in a judicial process.
        return StringUtils.isNotBlank(processoJudicial);
    }

    /**
     * True when the parcel is in dívida ativa or in juízo (its legal situation).
     */
    @JsonIgnore
    public boolean isEmDividaAtivaOrJuizo() {
        // Boolean.TRUE.equals treats a null answer from the legal situation as false.
        return Objects.nonNull(situacaoLegal) && Boolean.TRUE.equals(situacaoLegal.isDividaAtivaOrJuizo());
    }

    /**
     * Taxpayer of the parcel: the pessoa of its debt's cadastro; null when either is missing.
     */
    @JsonIgnore
    public Pessoa getPessoa() {
        // Touching the lazy debito may load it from the database, so this needs an open session
        // for a managed parcel.
        return Objects.nonNull(debito) && Objects.nonNull(debito.getCadastroGeral()) ? debito.getCadastroGeral().getPessoa() : null;
    }

    /**
     * Sum of the total (with interest, fine and correction, less discount) of every tax of the parcel.
     */
    public BigDecimal getValorTotal() {
        // Starts from ZERO, so a parcel with no taxes totals 0; each tax must return a non-null
        // total or the add fails.
        return tributos.stream().map(DebitoParcelaTributo::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Sum of the principal (valor) of every tax of the parcel.
     */
    public BigDecimal getValorCalculado() {
        return tributos.stream().map(DebitoParcelaTributo::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public List<DebitoParcelaTributo> getTributosValorMaiorQueZero() {
        // compareTo ignores scale, so totals of 0 and 0.00 are both left out; only strictly
        // positive totals stay.
        return tributos.stream()
                .filter(tributo -> tributo.getValorTotal().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.toList());
    }

    /**
     * One more than the highest observation number of the parcel (1 for none).
     */
    public Long getNextSequenceObservacao() {
        // Observations with no key or no sequence are skipped: sequences 1 and 3 plus one
        // unnumbered observation give 4.
        return observacoes.stream()
                .map(DebitoParcelaObservacao::getId)
                .filter(Objects::nonNull)
                .map(DebitoParcelaObservacaoId::getSequencia)
                .filter(Objects::nonNull)
                .max(Long::compareTo)
                .orElse(0L) + 1L;
    }

    /**
     * Copies the parcel's key into the key of each of its observations, numbering the new ones.
     */
    public void setObservacoesId() {
        // Same maximum as getNextSequenceObservacao, minus the increment; the parcel's id must
        // already be set or the loop below throws.
        long sequencia = observacoes.stream()
                .map(DebitoParcelaObservacao::getId)
                .filter(Objects::nonNull)
                .map(DebitoParcelaObservacaoId::getSequencia)
                .filter(Objects::nonNull)
                .max(Long::compareTo)
                .orElse(0L);
        for (DebitoParcelaObservacao observacao : observacoes) {
            if (Objects.isNull(observacao.getId())) {
                observacao.setId(new DebitoParcelaObservacaoId());
            }
            observacao.getId().setEntidade(id.getEntidade());
            observacao.getId().setExercicio(id.getExercicio());
            observacao.getId().setTipoCadastro(id.getTipoCadastro());
            observacao.getId().setCadastroGeral(id.getCadastroGeral());
            observacao.getId().setDivida(id.getDivida());
            observacao.getId().setSubDivida(id.getSubDivida());
            observacao.getId().setParcela(id.getParcela());
            // Existing numbers are kept and only missing ones are filled: with numbers 2 and null
            // and null, the two new observations get 3 and 4.
            if (Objects.isNull(observacao.getId().getSequencia())) {
                observacao.getId().setSequencia(++sequencia);
            }
            // The child side owns the mappedBy relation, so the back-reference must be set for its
            // foreign key to be written.
            observacao.setDebitoParcela(this);
        }
    }

    /**
     * Takes the due date, situation and active-debt/court data edited on the parcel detail screen.
     */
    public void updateDadosParcelas(DebitoDetalheParcelasDTO dto) {
        this.dataVencimento = dto.getDataVencimento();
        this.dataSituacao = dto.getDataSituacao();
        // Only the legal situation keeps its old value when the DTO sends null; every other field
        // here is overwritten, even with null.
        this.situacaoLegal = Objects.nonNull(dto.getSituacaoLegal()) ? SituacaoLegal.fromValue(dto.getSituacaoLegal().intValue()) : this.situacaoLegal;
        this.dataDividaAtiva = dto.getDataDividaAtiva();
        this.exercicioLivro = dto.getExercicioLivroId();
        this.livro = dto.getNumeroLivro();
        this.numeroFolha = dto.getNumeroFolha();
        this.numeroInscricao = dto.getNumeroInscricao();
        this.dataAjuizamento = dto.getDataAjuizamento();
        this.processoJudicial = dto.getProcessoJudicial();
        this.dataDistribuicao = dto.getDataDistribuicao();
        this.numeroDistribuicao = dto.getNumeroDistribuicao();
        this.idCartorio = dto.getIdCartorio();
        this.dataCorrecao = dto.getDataCorrecao();
    }

    /**
     * A copy of the parcel for another registration/sub-debt and debt, with the given observation
     * (when not blank); taxes are not copied.
     */
    public DebitoParcela copy(CadastroGeral newCadastro, Long newSubDivida, String observacao, Debito newDebito) {
        DebitoParcela copia = new DebitoParcela();
        // BeanUtils copies matching properties shallowly, so the copy shares referenced objects
        // such as situacaoDebito; the key, debt, both lists and idDebitoParcela are excluded.
        BeanUtils.copyProperties(this, copia, "id", "debito", "tributos", "observacoes", "idDebitoParcela");
        // Fills the key from newDebito first; the three setters below then overwrite tipoCadastro,
        // cadastroGeral and subDivida, so the parameters win over the debt's own values.
        copia.setDebitoAndUpdateIdParcela(newDebito);
        copia.getId().setTipoCadastro(newCadastro.getTipoCadastro().getValue());
        copia.getId().setCadastroGeral(newCadastro.getCadastroGeral());
        copia.getId().setSubDivida(newSubDivida);
        // The parcel number is taken from this parcel, so this.id must not be null.
        copia.getId().setParcela(this.id.getParcela());
        // A null or blank observation adds nothing; the copy's tributos list stays empty, so its
        // getValorTotal is zero until taxes are added.
        if (StringUtils.isNotBlank(observacao)) {
            copia.getObservacoes().add(DebitoParcelaObservacao.from(copia, observacao));
        }
        return copia;
    }
}
