/*
 * Maps one line of a debt cancellation, identified by its parent cancellation plus the debt
 * installment it cancels. It holds the cancelled amount, the reversal details, and the updated,
 * interest, fine and correction breakdown.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Data
@Entity
@ToString
@EqualsAndHashCode(of = "id")
@Table(name = "TRIBCANCELAMENTODEBITOITEM")
public class CancelamentoDebitoItem implements EloEntity<CancelamentoDebitoItemPk>, Serializable {

    @EmbeddedId
    private CancelamentoDebitoItemPk id;

    @NotNull
    private BigDecimal valor;

    /**
     * Starts false and is stored as a string through the converter. The parent's getSituacao reads
     * this flag from every item.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean estornado = Boolean.FALSE;

    private LocalDate dataEstorno;

    @Length(max = 250)
    private String usuarioEstorno;

    @Length(max = 50)
    private String programaEstorno;

    private Long exercicioProcesso;

    private Long idProcesso;

    @Length(max = 1000)
    private String observacao;

    /**
     * Joined on the motivodesconto column on both sides.
     */
    @ManyToOne
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDesconto;

    private SituacaoLegal situacaoLegal;

    /**
     * These four amounts default to zero rather than null, so a new item carries a zero breakdown
     * until values are set.
     */
    private BigDecimal valorAtualizado = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;


}
