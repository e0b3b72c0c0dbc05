/*
 * JPA entity that records a negotiated payment of tax debts. It stores the debt filter that was
 * used, the payment data, the linked bank account and convenio, the generated payment or boleto,
 * and child lists of original installments, new debts and credits. The base static factory copies
 * a ParametrosPagamentoNegociadoDTO into a new instance. The Convenio and Bloqueto variants call
 * it with a fixed situation, EFETIVADO or ABERTO, and then attach the bank account and convenio.
 * Two JSON-ignored helpers read debitosOrigem to report the original installments.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.FonteValorPagamentoNegociadoEnumConverter;
import br.com.ralronex.tributos.dto.DadosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.enums.FonteValorPagamentoNegociado;
import br.com.ralronex.tributos.enums.negociacaodebito.TipoNegociacao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Equality, hash code and toString use only id, so two new instances whose id is still null
 * compare equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "TRIBPGTONEGOCIADO")
@Entity
public class PagamentoNegociado implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "pgtonegociado")
    @EloSequence(applyOnMerge = true, sequenceName = "s05pgtonegociado")
    private Long id;

    private Long entidade;

    private String observacao;

    /**
     * Starts at zero so an unset value reads as zero rather than null; the factory overwrites it
     * only when the DTO value is non-null.
     */
    private BigDecimal valorNegociado = BigDecimal.ZERO;

    /**
     * The join uses two columns: entidade comes from a formula over this row's own entidade
     * column, and contaBancaria is a real join column.
     */
    @ManyToOne
    @JoinColumnsOrFormulas(
            value = {
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "contaBancaria", referencedColumnName = "contaBancaria"))
            }
    )
    private ContaBancaria contaBancaria;

    private LocalDate dataCredito;

    /**
     * Holds the situation enum, not a boolean; the factories set it to the given situation,
     * EFETIVADO or ABERTO.
     */
    private PagamentoNegociadoSituacaoEnum cancelado;

    /**
     * Lazy composite join on three columns: entidade, exercicioPagamento and pagamento of the
     * Pagamento table.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidadePagamentoGerado", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamentoGerado", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamentoGerado", referencedColumnName = "pagamento")
    })
    private Pagamento pagamentoGerado;

    /**
     * When serialized to JSON, the boleto exposes only id, bloqueto, exercicioBloqueto and
     * entidade.
     */
    @ManyToOne
    @JoinColumn(name = "idboletogerado", referencedColumnName = "idkey")
    @JsonIncludeProperties({"id", "bloqueto", "exercicioBloqueto", "entidade"})
    private Bloqueto boletoGerado;

    /**
     * This group copies the search criteria from FiltroPagamentoNegociadoDTO; cadastro geral and
     * tipo cadastro are stored as their toString text.
     */
    private String cadastroGeralfiltro;
    private String tipoCadastrofiltro;
    private String exercicioFiltro;
    private String guiaRecolhimentoFiltro;
    private String subDividaFiltro;
    private String parcelaFiltro;
    private String creditoFiltro;
    private Long cda;
    private Long exercicioCDA;
    private Long situacaoLegal;
    private Long motivoDesconto;
    private LocalDate dataReferencia;
    private LocalDate venctoInicial;
    private LocalDate venctoFinal;

    /**
     * Lazy, with the same two-part join as contaBancaria: entidade from a formula plus the
     * convenio column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(
            value = {
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(column = @JoinColumn(name = "convenio", referencedColumnName = "convenio"))
            }
    )
    private Convenio convenio;

    private LocalDate dataNegociacao;

    private String usuario;

    private String usuarioCancelamento;

    private LocalDate dataCancelamento;

    private String motivoCancelamento;

    private BigDecimal valorDebitoBaixado;

    private BigDecimal valorDebitoNovo;

    /**
     * Bean Validation rejects values longer than 20 characters.
     */
    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

    @Length(max = 30, message = "Tamanho máximo do Processo Judicial é 30")
    private String processoJudicial;

    @Enumerated(EnumType.STRING)
    private TipoNegociacao tipoNegociacao;

    /**
     * Persisted through BooleanToStringConverter and defaults to FALSE when the DTO gives no
     * value.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean acordoTotal = Boolean.FALSE;

    /**
     * The child side owns the foreign key through mappedBy; with orphanRemoval, removing an item
     * from the list deletes its row.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "pagamentoNegociado", orphanRemoval = true)
    private List<PagamentoNegociadoDebOrigem> debitosOrigem = new ArrayList<>();

    /**
     * Unidirectional mapping keyed by the pgtonegociado column on the child table; without
     * orphanRemoval, dropping an item from the list does not by itself delete that row.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "pgtonegociado", referencedColumnName = "pgtonegociado")
    private List<PagamentoNegociadoDebNovo> debitosNovos = new ArrayList<>();

    @Convert(converter = FonteValorPagamentoNegociadoEnumConverter.class)
    private FonteValorPagamentoNegociado fonteValor;

    /**
     * Owned by the child's pagamentoNegociado field; operations cascade, but removing from the
     * list does not delete the row.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "pagamentoNegociado")
    private List<PagamentoNegociadoCredito> creditos = new ArrayList<>();

    /**
     * Copies only non-null values, so absent inputs keep the field defaults: valorNegociado zero,
     * acordoTotal FALSE, others null. parametros, its filtro and its dadosPagamento must be
     * non-null, because getters are called on each. processoSei and processoJudicial are not
     * copied here.
     */
    public static PagamentoNegociado from(final ParametrosPagamentoNegociadoDTO parametros,
            final PagamentoNegociadoSituacaoEnum situacao) {
        PagamentoNegociado pagamentoNegociado = new PagamentoNegociado();
        FiltroPagamentoNegociadoDTO filtro = parametros.getFiltro();
        DadosPagamentoNegociadoDTO dadosPagamento = parametros.getDadosPagamento();
        Optional.ofNullable(filtro.getDataVencimentoInicial()).ifPresent(pagamentoNegociado::setVenctoInicial);
        Optional.ofNullable(filtro.getDataVencimentoFinal()).ifPresent(pagamentoNegociado::setVenctoFinal);
        Optional.ofNullable(filtro.getSituacaoLegal()).ifPresent(pagamentoNegociado::setSituacaoLegal);
        Optional.ofNullable(filtro.getNumeroCDA()).ifPresent(pagamentoNegociado::setCda);
        Optional.ofNullable(filtro.getExercicio()).ifPresent(pagamentoNegociado::setExercicioFiltro);
        Optional.ofNullable(filtro.getSubDivida()).ifPresent(pagamentoNegociado::setSubDividaFiltro);
        Optional.ofNullable(filtro.getAnoCDA()).ifPresent(pagamentoNegociado::setExercicioCDA);
        Optional.ofNullable(filtro.getDivida()).ifPresent(pagamentoNegociado::setGuiaRecolhimentoFiltro);
        Optional.ofNullable(filtro.getParcela()).ifPresent(pagamentoNegociado::setParcelaFiltro);
        Optional.ofNullable(filtro.getParcela()).ifPresent(pagamentoNegociado::setParcelaFiltro);
        Optional.ofNullable(filtro.getCadastroGeral()).ifPresent(cadastroGeral -> pagamentoNegociado
                .setCadastroGeralfiltro(cadastroGeral.toString()));
        Optional.ofNullable(filtro.getTipoCadastro()).ifPresent(tipoCadastro -> pagamentoNegociado
                .setTipoCadastrofiltro(tipoCadastro.toString()));
        Optional.ofNullable(filtro.getDataReferencia()).ifPresent(pagamentoNegociado::setDataReferencia);
        Optional.ofNullable(dadosPagamento.getDtNegociacao()).ifPresent(pagamentoNegociado::setDataNegociacao);
        // Only the motivo's id is kept, in motivoDesconto.
        Optional.ofNullable(dadosPagamento.getMotivo()).ifPresent(motivo -> pagamentoNegociado
                .setMotivoDesconto(motivo.getId()));
        Optional.ofNullable(dadosPagamento.getValorNegociado()).ifPresent(pagamentoNegociado::setValorNegociado);
        Optional.ofNullable(dadosPagamento.getDataCredito()).ifPresent(pagamentoNegociado::setDataCredito);
        Optional.ofNullable(dadosPagamento.getUsuario()).ifPresent(pagamentoNegociado::setUsuario);
        Optional.ofNullable(dadosPagamento.getObservacao()).ifPresent(pagamentoNegociado::setObservacao);
        Optional.ofNullable(filtro.getTipoNegociacao()).ifPresent(pagamentoNegociado::setTipoNegociacao);
        Optional.ofNullable(dadosPagamento.getFonteValorPagamentoNegociado()).ifPresent(pagamentoNegociado::setFonteValor);
        Optional.ofNullable(dadosPagamento.getAcordoTotal()).ifPresent(pagamentoNegociado::setAcordoTotal);
        // Set unconditionally, so a null situacao leaves the field null.
        pagamentoNegociado.setCancelado(situacao);
        return pagamentoNegociado;
    }

    /**
     * Used for an effective negotiation. convenio must be non-null, and its own bank account
     * becomes the entity's contaBancaria.
     */
    public static PagamentoNegociado from(final ParametrosPagamentoNegociadoDTO parametros, final Convenio convenio) {
        PagamentoNegociado pagamentoNegociado = PagamentoNegociado.from(parametros, PagamentoNegociadoSituacaoEnum.EFETIVADO);
        pagamentoNegociado.setContaBancaria(convenio.getContaBancaria());
        pagamentoNegociado.setConvenio(convenio);
        return pagamentoNegociado;
    }

    /**
     * Used for an open negotiation with a boleto. Reaches the convenio through boleto, modelo and
     * convenio, so each of those must be non-null. The processo fields are copied even when null.
     */
    public static PagamentoNegociado from(final ParametrosPagamentoNegociadoDTO parametros, final Bloqueto boleto) {
        PagamentoNegociado pagamentoNegociado = PagamentoNegociado.from(parametros, PagamentoNegociadoSituacaoEnum.ABERTO);
        pagamentoNegociado.setBoletoGerado(boleto);
        pagamentoNegociado.setContaBancaria(boleto.getModeloBloqueto().getConvenio().getContaBancaria());
        pagamentoNegociado.setConvenio(boleto.getModeloBloqueto().getConvenio());
        pagamentoNegociado.setProcessoSei(parametros.getDadosPagamento().getProcessoSei());
        pagamentoNegociado.setProcessoJudicial(parametros.getDadosPagamento().getProcessoJudicial());
        // Sets the same filter value the base factory already copied, but here also when it is
        // null.
        pagamentoNegociado.setTipoNegociacao(parametros.getFiltro().getTipoNegociacao());
        return pagamentoNegociado;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    /**
     * Keeps the origin entries whose debt id equals idDebito and joins their parcela numbers with
     * ", ". For example, parcels 1 and 3 of debt 10 plus parcel 2 of debt 20 give "1, 3" for
     * idDebito 10, and an empty string when nothing matches. Reading the lazy list needs an open
     * persistence context.
     */
    @JsonIgnore
    public String getParcelasOrigemWithCommaByDebito(final Long idDebito) {
        return debitosOrigem
                .stream()
                .filter(debitoParcela -> Objects.equals(debitoParcela.getId().getDebitoParcela().getDebito().getId(), idDebito))
                .map(p -> String.valueOf(p.getId().getDebitoParcela().getId().getParcela()))
                .collect(Collectors.joining(", "));
    }

    @JsonIgnore
    public List<DebitoParcela> getParcelasOrigem() {
        return debitosOrigem.stream()
                .map(PagamentoNegociadoDebOrigem::getId)
                .map(PagNegDebOrigemId::getDebitoParcela)
                .collect(Collectors.toList());
    }
}
