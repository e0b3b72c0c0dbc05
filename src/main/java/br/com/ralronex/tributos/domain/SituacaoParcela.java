/*
 * Maps installment states of table tribsituacaoparcela as a JPA entity. Each row is linked to a
 * TipoSituacaoParcela category and to a TipoDeducao, and equality uses id only. The predicate
 * methods classify a row by its category alone, so rows with different ids but the same category
 * give the same answers.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "tribsituacaoparcela")
@Getter
@Setter
@ToString(of = {"id", "descricao", "tipoSituacaoParcela", "tipoDeducao", "descricaoAbreviada", "sigla"})
@EqualsAndHashCode(of={"id"})
public class SituacaoParcela implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "situacaoparcela")
    @EloSequence
    private Long id;

    @Length(max = 100)
    private String descricao;

    private TipoSituacaoParcela tipoSituacaoParcela;

    @ManyToOne
    private TipoDeducao tipoDeducao;

    @Length(max = 20)
    private String descricaoAbreviada;

    @Length(max = 5)
    private String sigla;

    // Delegates to the category, so a null tipoSituacaoParcela throws NullPointerException here.
    // isPago and isCancelado instead compare constant-first and return false in that case.
    public Boolean isAberto() {
        return tipoSituacaoParcela.isAberto();
    }

    // Counts five paid categories, PAGO_POR_PIX included.
    public Boolean isPago() {
        return TipoSituacaoParcela.PAGO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_TOTEM.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_POR_ESTORNO_REPARCELAMENTO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_POR_PAGAMENTO_NEGOCIADO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_POR_PIX.equals(tipoSituacaoParcela);
    }

    // Uses the same list as isPago without PAGO_POR_PIX. For example, a row of category
    // PAGO_POR_PIX is true in isPago but false here.
    public Boolean isPagoSemConsiderarPix() {
        return TipoSituacaoParcela.PAGO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_TOTEM.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_POR_ESTORNO_REPARCELAMENTO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PAGO_POR_PAGAMENTO_NEGOCIADO.equals(tipoSituacaoParcela);
    }

    // Counts three cancelled categories: plain, installment plan and re-installment plan.
    public Boolean isCancelado() {
        return TipoSituacaoParcela.CANCELADO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.PARCELAMENTO_CANCELADO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.REPARCELAMENTO_CANCELADO.equals(tipoSituacaoParcela);
    }

    // True only when both id and category are set. Checking it first avoids the
    // NullPointerException that isAberto and isIdDiferenteDoTipoSituacaoParcela throw on a null
    // category.
    public Boolean isValid() {
        return Objects.nonNull(this.id) && Objects.nonNull(this.tipoSituacaoParcela);
    }

    public Boolean isParceladoOuReparcelado() {
        return TipoSituacaoParcela.PARCELADO.equals(tipoSituacaoParcela)
                || TipoSituacaoParcela.REPARCELADO.equals(tipoSituacaoParcela);
    }

    // Also needs a non-null category. Objects.equals compares the boxed types too, so the Long id
    // matches the category code only when that code is a Long with the same value, e.g. id 3
    // against 3L gives false.
    public boolean isIdDiferenteDoTipoSituacaoParcela() {
        return !Objects.equals(this.id, this.tipoSituacaoParcela.getValue());
    }
}
