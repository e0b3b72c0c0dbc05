/*
 * Entity for one line of an accounting-integration lot. Each line holds the ids of the debt,
 * person and tributo it came from, the tributo and deduction amounts, and how the part is
 * classified. Lines are built by of() from a payment DTO plus the values of one part, and their
 * ids come from the seq_loteitemintegracaocontabil sequence.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import java.math.BigDecimal;
import java.time.LocalDate;
import javax.persistence.Convert;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Item of an accounting-integration batch: one revenue amount of a payment or deduction.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "loteitemintegracaocontabil")
public class LoteItemIntegracaoContabil implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "seq_loteitemintegracaocontabil")
    @Column(name = "id")
    @Caption("Código")
    private Long id;

    /**
     * Read-only link to the owning lot: with insertable and updatable false, setting this field
     * never writes idlote. The lazy lot is also kept out of JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlote", insertable = false, updatable = false)
    private LoteIntegracaoContabil loteIntegracaoContabil;

    private ClassificacaoTributo classificacaoTributo;

    private LocalDate dataPagamento;

    private Long idDebito;

    private Long idDebitoParcelaReceita;

    private Long idMotivoDeducao;

    private Long idTributo;

    private Long idUnicoPessoa;

    private Long pessoa;

    private Long situacaoLegal;

    /**
     * Unlike the plain ids above, the deduction's operation type is a lazy association read
     * through idtipooperacaodeducao.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtipooperacaodeducao")
    private TipoOperacaoTce tipoOperacaoDeducao;

    private Long tipoTributo;

    /**
     * Stored as text through BooleanToStringConverter; null stays possible since the field is a
     * Boolean.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean tributoPrincipal;

    private BigDecimal valorDeducao;

    private BigDecimal valorTributo;

    /**
     * One item of a lot for one part (principal, juros, multa or correção) of a paid tributo.
     */
    public static LoteItemIntegracaoContabil of(LoteItemPagamentoIntegracaoContabilDTO dto,
                                                String classificacaoTributo,
                                                BigDecimal valorTributo,
                                                BigDecimal valorDeducao,
                                                TipoOperacaoTce tipoOperacaoDeducao,
                                                Boolean tributoPrincipal) {
        // Only the DTO's identifying data and payment date are copied; the lot link and the id are
        // left unset by this method.
        LoteItemIntegracaoContabil item = new LoteItemIntegracaoContabil();
        item.setIdDebito(dto.getIdDebito());
        item.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
        item.setPessoa(dto.getPessoa());
        item.setIdUnicoPessoa(dto.getIdUnicoPessoa());
        item.setIdTributo(dto.getIdTributo());
        item.setSituacaoLegal(dto.getSituacaoLegal());
        item.setIdMotivoDeducao(dto.getIdMotivoDeducao());
        item.setTipoTributo(dto.getTipoTributo());
        item.setDataPagamento(dto.getDataPagamento());
        // The classification arrives as text and is turned into a ClassificacaoTributo by
        // fromValue, while the amounts, operation type and principal flag are stored as passed,
        // nulls included.
        item.setClassificacaoTributo(ClassificacaoTributo.fromValue(classificacaoTributo));
        item.setValorTributo(valorTributo);
        item.setValorDeducao(valorDeducao);
        item.setTipoOperacaoDeducao(tipoOperacaoDeducao);
        item.setTributoPrincipal(tributoPrincipal);
        return item;
    }
}
