/*
 * Maps one parcela row of a contencioso debit onto table tribcontenciosodebitoparcela; rows are
 * saved and deleted through ContenciosoDebito's cascading collection. Each row holds three lazily
 * loaded SituacaoParcela references, stored in columns situacaoanterior, situacaonova and
 * situacao_fim_primeira_inst.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribcontenciosodebitoparcela")
public class ContenciosoDebitoParcela implements Serializable, EloEntity<ContenciosoDebitoParcelaId> {

    @EmbeddedId
    private ContenciosoDebitoParcelaId id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "situacaoanterior")
    private SituacaoParcela situacaoDebito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "situacaonova")
    private SituacaoParcela situacaoAtual;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "situacao_fim_primeira_inst")
    private SituacaoParcela situacaoFimPrimeiraInstancia;

    /**
     * selecionado and valor are transient, so they live only in memory and are never written to
     * the table; equality, per the annotation above, uses only id.
     */
    @Transient
    private Boolean selecionado = false;

    @Transient
    private BigDecimal valor;

    public Boolean isSelected() {
        return this.selecionado;
    }
}
