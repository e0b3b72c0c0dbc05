/*
 * JPA entity for a credit refund record, audited through Envers, whose corrected and correction
 * totals are computed by SQL from its item rows. It owns those items through a cascading,
 * orphan-removing collection and links read-only to a person, bank, bank account, deduction reason
 * and correction form. The static toPayload method flattens one loaded instance into the
 * integration payload, nesting a person block and an account block under the top-level refund
 * fields.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.converter.SituacaoDevolucaoCreditoConverter;
import br.com.ralronex.tributos.converter.TipoDevolucaoCreditoConverter;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoDevolucaoCredito;
import br.com.ralronex.tributos.dto.integracaorestituicao.IntegracaoRestituicaoContaPayload;
import br.com.ralronex.tributos.dto.integracaorestituicao.IntegracaoRestituicaoPayload;
import br.com.ralronex.tributos.dto.integracaorestituicao.IntegracaoRestituicaoPessoaPayload;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Formula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, so two instances that have not been saved yet, both with a
 * null id, compare equal.
 */
@Entity
@Getter
@Setter
@Table(name = "tribDevolucaoCredito")
@Audited
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class DevolucaoCredito implements EloEntity<Long>, Serializable {

    /**
     * Primary key filled from its own sequence; the column name IDDEVOLUCAOCREDITO is the one the
     * item-sum formulas below correlate on.
     */
    @Id
    @EloSequence(sequenceName = "s05IDDevolucaoCredito")
    @Column(name = "IDDEVOLUCAOCREDITO")
    private Long id;

    /**
     * A second sequence-generated number, separate from id, which toPayload sends as the refund
     * code.
     */
    @EloSequence(sequenceName = "s05DevolucaoCredito")
    private Long devolucaocredito;

    private Long entidade;

    /**
     * The only writable mapping of the contaBancaria column, because the ContaBancaria relation
     * below reads that same column with insert and update disabled.
     */
    @Column(name = "contaBancaria")
    private Long codigoContaBancaria;

    private Long exercicio;

    private Long idProcesso;

    private String usuario;

    @NotNull
    private BigDecimal valorDevolucao;

    /**
     * Computed by the database when the entity is loaded, never written or audited; coalesce
     * returns 0 when the refund has no items instead of null.
     */
    @NotAudited
    @Formula("(select coalesce(sum(i.valorCorrigido), 0) from tribDevolucaoCreditoItem i where i.iddevolucaocredito = IDDEVOLUCAOCREDITO)")
    private BigDecimal valorCorrigido;

    /**
     * Same database-side sum as valorCorrigido, but over the item correction values; toPayload
     * does not use it and sums the in-memory items instead.
     */
    @NotAudited
    @Formula("(select coalesce(sum(i.valorCorrecao), 0) from tribDevolucaoCreditoItem i where i.iddevolucaocredito = IDDEVOLUCAOCREDITO)")
    private BigDecimal valorCorrecao;

    @Length(max=1000)
    private String observacao;

    @Length(max=1000)
    private String obsNotificacao;

    @Length(max=1000)
    private String obsParecer;

    private LocalDate data;

    private LocalDate dataInclusao;

    private LocalDate dataCancelamento;

    private LocalDate dataAlteracao;

    private String usuarioAlteracao;

    @Convert(converter = SituacaoDevolucaoCreditoConverter.class)
    private SituacaoDevolucaoCredito situacao;

    @Convert(converter = TipoDevolucaoCreditoConverter.class)
    private TipoDevolucaoCredito tipo;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="motivoDesconto", referencedColumnName = "motivoDesconto")
    private MotivoDeducao motivoDesconto;

    /**
     * Resolved from the entidade and contaBancaria columns; to change which account is linked, set
     * entidade and codigoContaBancaria, not this reference.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "contaBancaria", referencedColumnName = "contaBancaria", insertable = false, updatable = false)
    })
    private ContaBancaria contaBancaria;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne
    @JoinColumn(name = "bancoCredito", referencedColumnName = "banco")
    private Banco bancoCredito;

    private String agenciaCredito;

    @Length(max=15)
    private String contaCredito;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="pessoaCredito", referencedColumnName = "pessoa")
    private Pessoa pessoaCredito;

    @Length(max=10)
    private String contaOperacao;

    private Long idContaUnico;

    /**
     * Stored as text through a converter and may be null; callers should use efetuarCorrecao() for
     * a null-safe check.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean efetuarCorrecao;

    private LocalDate dataCorrecao;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="formaCorrecao", referencedColumnName = "formaCorrecao")
    private FormaCorrecao formaCorrecao;

    /**
     * Items carry this refund inside their composite id; with cascade ALL and orphanRemoval,
     * saving the refund saves its items and removing one from this list deletes its row.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL,
            mappedBy = "id.devolucaoCredito", orphanRemoval = true)
    private List<DevolucaoCreditoItem> itens = new ArrayList<>();

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    private String motivoInutilizacao;

    private String usuarioInutilizacao;

    /**
     * Stored as the enum constant name in a column of at most 30 characters, so renaming a
     * constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "statusintegracao", length = 30)
    private StatusIntegracaoDevolucaoCredito statusIntegracao;

    @Length(max = 200, message = "Tamanho máximo para mensagem de erro é de 200")
    private String mensagemErroIntegracao;

    /**
     * Both a null and a false flag give false, so only an explicit true enables correction.
     */
    public boolean efetuarCorrecao() {
        return Boolean.TRUE.equals(efetuarCorrecao);
    }

    /**
     * Reads the lazy associations and the item list, so it needs an instance whose relations can
     * still be loaded. A person without a unique-registry id stops the conversion with a
     * validation error before any payload field is set.
     */
    public static IntegracaoRestituicaoPayload toPayload (DevolucaoCredito devolucaoCredito) {
        IntegracaoRestituicaoPayload integracaoRestituicaoPayload = new IntegracaoRestituicaoPayload();
        IntegracaoRestituicaoPessoaPayload pessoaPayload = new IntegracaoRestituicaoPessoaPayload();

        IntegracaoRestituicaoContaPayload contaCreditoPayload= new IntegracaoRestituicaoContaPayload();

        Pessoa pessoa = devolucaoCredito.getPessoaCredito();

        // Missing person and person without idUnico are treated alike, because the payload cannot
        // identify the beneficiary without that id.
        if(Objects.isNull(pessoa) || Objects.isNull(pessoa.getIdUnico())) {
            throw new EloValidationException("Pessoa selecionado não está cadastrada no único.");
        }

        pessoaPayload.setNome(pessoa.getNome());
        pessoaPayload.setCpfCnpj(pessoa.getCnpjCpf());
        pessoaPayload.setIdUnico(pessoa.getIdUnico());

        contaCreditoPayload.setConta(devolucaoCredito.getContaCredito());

        // Bank is optional; when it is null the account block is sent without a bank code and the
        // other account fields are still copied.
        if(Objects.nonNull(devolucaoCredito.getBancoCredito()))
            contaCreditoPayload.setBanco(devolucaoCredito.getBancoCredito().getId());

        contaCreditoPayload.setAgencia(devolucaoCredito.getAgenciaCredito());
        contaCreditoPayload.setOperacao(devolucaoCredito.getContaOperacao());
        contaCreditoPayload.setIdUnico(devolucaoCredito.getIdContaUnico());


        integracaoRestituicaoPayload.setId(devolucaoCredito.getId());
        integracaoRestituicaoPayload.setCodigoDevolucao(devolucaoCredito.getDevolucaocredito());
        integracaoRestituicaoPayload.setEntidade(devolucaoCredito.getEntidade());
        integracaoRestituicaoPayload.setExercicio(devolucaoCredito.getExercicio());
        integracaoRestituicaoPayload.setProcessoSei(devolucaoCredito.getProcessoSei());
        integracaoRestituicaoPayload.setValorRestituicao(devolucaoCredito.getValorDevolucao());
        // Null item corrections count as zero, so items with 10.00, null and 2.50 give 12.50, and
        // an empty list gives 0; this reflects unsaved item edits, unlike the valorCorrecao
        // formula.
        integracaoRestituicaoPayload.setValorCorrecao(
                devolucaoCredito.getItens()
                        .stream()
                        .map(dci ->  Optional.ofNullable(dci.getValorCorrecao()).orElse(BigDecimal.ZERO))
                        .reduce(BigDecimal.ZERO, BigDecimal::add)
        );

        integracaoRestituicaoPayload.setDataCriacao(devolucaoCredito.getDataInclusao());
        integracaoRestituicaoPayload.setDataRestituicao(devolucaoCredito.getData());

        integracaoRestituicaoPayload.setPessoaCredito(pessoaPayload);
        integracaoRestituicaoPayload.setContaContribuinte(contaCreditoPayload);

        // The accounting account is added only when a bank account is linked; otherwise that
        // payload field stays unset.
        if(Objects.nonNull(devolucaoCredito.getContaBancaria()))
            integracaoRestituicaoPayload.setContaContabil(devolucaoCredito.getContaBancaria().getLocalContabil());

        integracaoRestituicaoPayload.setUsuario(devolucaoCredito.getUsuario());
        // Stamped at conversion time, so two conversions of the same refund produce different
        // publication times.
        integracaoRestituicaoPayload.setDataPublicacao(LocalDateTime.now());
        // Requires tipo to be set; a null tipo throws NullPointerException here, after the rest of
        // the payload has been filled.
        integracaoRestituicaoPayload.setTipoRestituicao(devolucaoCredito.getTipo().getDescricao());

        return integracaoRestituicaoPayload;
    }

}
