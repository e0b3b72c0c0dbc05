/*
 * Composite embedded key for RestituicaoDebitoDividaAtiva rows. It has three lazy many-to-one
 * references (inscription, debit installment and credit return) plus two sequence numbers.
 * Lombok's equals/hashCode covers all five fields, so every part must match for two keys to be
 * equal.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@Embeddable
public class RestituicaoDebitoDividaAtivaId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcerestda", referencedColumnName = "idtceinsccreditoda")
    private InscricaoCreditoDividaAtiva inscricaoCreditoDividaAtiva;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddevolucaocredito", referencedColumnName = "iddevolucaocredito")
    private DevolucaoCredito devolucaoCredito;

    /**
     * Both sequence columns are mapped as non-null, so they must be set before the key is
     * persisted.
     */
    @Column(name = "sequenciaitem", nullable = false)
    private Long sequenciaItem;

    @Column(name = "sequenciadebito", nullable = false)
    private Long sequenciaDebito;

    @JsonIgnore
    public void setInscricaoCreditoDividaAtiva(final InscricaoCreditoDividaAtiva inscricaoCreditoDividaAtiva) {
        this.inscricaoCreditoDividaAtiva = inscricaoCreditoDividaAtiva;
    }
}
