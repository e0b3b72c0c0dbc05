/*
 * JPA entity for a batch sent to accounting integration. It holds the batch status, type, dates
 * and the users who requested or reversed the integration. It owns its items through a cascading
 * one-to-many, and it reads a PagamentoLote through the entidade, exercicio and lote columns.
 * toDTO builds a summary that sums item values and adds bank account and payment batch details
 * when those links exist. toPayload carries only the id and the status.
 * getPagamentoIntegradoContabilidade and getTipoLoteParaEnvioContabilidade derive values from the
 * status and the type.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@NoArgsConstructor
@ToString(exclude = {"pagamentoLote", "loteItens"})
@EqualsAndHashCode(of = "id")
@Table(name = "loteintegracaocontabil")
public class LoteIntegracaoContabil implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_loteintegracaocontabil")
    private Long id;

    @Enumerated(EnumType.STRING)
    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;

    private LocalDate dataLote;

    @Enumerated(EnumType.STRING)
    private TipoMovimento tipoLote;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    // Along with entidade and exercicio, this value is the key used to find the linked
    // PagamentoLote.
    private Long lote;

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // All three join columns are read-only here, so the link is only read. To point the
            // batch at another payment batch, change entidade, exercicio and lote, not this
            // object.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "lote", referencedColumnName = "lote", insertable = false, updatable = false)})
    private PagamentoLote pagamentoLote;

    @ManyToOne
    @MetaModelIgnore
    @JsonIgnore
    @JoinColumn(name = "idcontabancaria", referencedColumnName = "id")
    private ContaBancaria contaBancaria;

    // Items are saved and deleted together with the batch. An item removed from this list is
    // deleted as an orphan. Each item's idlote column is filled from this side and is never
    // updated.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "idlote", updatable = false, nullable = false)
    private List<LoteItemIntegracaoContabil> loteItens = new ArrayList<>();

    private LocalDateTime dataSolicitacaoIntegracao;

    private String usuarioCpfCnpjIntegracao;

    private LocalDateTime dataEstornoIntegracao;

    @Column(name = "usrcpfcnpjestornointegracao")
    private String usuarioCpfCnpjEstornoIntegracao;

    private Long entidadeBaixa;

    private String mensagemErro;

    public LoteIntegracaoContabilDTO toDTO() {
        LoteIntegracaoContabilDTO loteIntegracaoContabilDTO = new LoteIntegracaoContabilDTO();
        loteIntegracaoContabilDTO.setId(this.getId());
        loteIntegracaoContabilDTO.setData(this.getDataLote());
        loteIntegracaoContabilDTO.setEntidade(this.getEntidade());
        loteIntegracaoContabilDTO.setExercicio(this.getExercicio());
        loteIntegracaoContabilDTO.setSituacaoIntegracaoContabil(this.situacaoIntegracaoContabil);
        loteIntegracaoContabilDTO.setTipoLote(this.tipoLote);
        // Both totals walk loteItens, so the lazy item collection gets loaded here.
        loteIntegracaoContabilDTO.setValor(this.getTotalValor());
        loteIntegracaoContabilDTO.setValorDeducao(this.getTotalValorDeducao());
        loteIntegracaoContabilDTO.setDataSolicitacaoIntegracao(this.getDataSolicitacaoIntegracao());
        loteIntegracaoContabilDTO.setUsuarioCpfCnpjIntegracao(this.getUsuarioCpfCnpjIntegracao());
        loteIntegracaoContabilDTO.setDataEstornoIntegracao(this.getDataEstornoIntegracao());
        loteIntegracaoContabilDTO.setUsuarioCpfCnpjEstornoIntegracao(this.getUsuarioCpfCnpjEstornoIntegracao());
        loteIntegracaoContabilDTO.setEntidadeBaixa(this.getEntidadeBaixa());
        loteIntegracaoContabilDTO.setMensagemErro(this.getMensagemErro());

        // Without a bank account the three account fields stay null in the DTO.
        if (Objects.nonNull(this.getContaBancaria())) {
            loteIntegracaoContabilDTO.setContaBancaria(this.getContaBancaria().getLocalContabil());
            loteIntegracaoContabilDTO.setConta(this.getContaBancaria().getConta());
            loteIntegracaoContabilDTO.setContaDescricao(this.getContaBancaria().getDescricao());
        }

        if (Objects.nonNull(this.getPagamentoLote())) {
            // The batch number comes from the payment batch's composite id, not from the lote
            // field.
            loteIntegracaoContabilDTO.setNumero(this.getPagamentoLote().getId().getLote());
            loteIntegracaoContabilDTO.setDescricao(this.getPagamentoLote().getNomeArquivo());
            // A payment batch with no type leaves tipoPagamento unset.
            Optional.ofNullable(this.getPagamentoLote().getTipo())
                    .ifPresent(tipo -> loteIntegracaoContabilDTO.setTipoPagamento(tipo.getDescricao()));
        }

        return loteIntegracaoContabilDTO;
    }

    // Returns true only when a payment batch is linked and the status is none of the three listed.
    // A linked batch with a null status also returns true, because each equals check fails.
    public boolean getPagamentoIntegradoContabilidade() {
        return Objects.nonNull(this.getPagamentoLote())
                && !SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(this.getSituacaoIntegracaoContabil())
                && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(this.getSituacaoIntegracaoContabil())
                && !SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.equals(this.getSituacaoIntegracaoContabil());
    }

    @JsonIgnore
    public TipoMovimento getTipoLoteParaEnvioContabilidade() {
        // A RESTITUICAO batch is sent to accounting as PAGAMENTO. Any other type, null included,
        // passes through unchanged.
        return TipoMovimento.RESTITUICAO.equals(this.tipoLote) ? TipoMovimento.PAGAMENTO : this.tipoLote;
    }

    @JsonIgnore
    private BigDecimal getTotalValor() {
        // Null item values are skipped, and an empty list gives ZERO. For items valued 10.00, null
        // and 5.50 the total is 15.50.
        return loteItens.stream()
                .map(LoteItemIntegracaoContabil::getValorTributo)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    private BigDecimal getTotalValorDeducao() {
        // Same summing as getTotalValor, but over the deduction values.
        return loteItens.stream()
                .map(LoteItemIntegracaoContabil::getValorDeducao)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    // The payload carries only the id and the current status, with none of the item or account
    // data.
    public IntegracaoContabilPayload toPayload() {
        IntegracaoContabilPayload payload = new IntegracaoContabilPayload();
        payload.setId(this.getId());
        payload.setSituacao(this.getSituacaoIntegracaoContabil());
        return payload;
    }

}
