/*
 * JPA entity that links one negotiated payment to one credit payment and keeps two decimal
 * balances beside that link. Nothing here computes the balances. Equality and toString use only
 * the id, so two unsaved instances, both with a null id, compare equal.
 */
package br.com.ralronex.tributos.domain;

import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@Table(name = "TRIBPAGAMENTONEGOCIADOCRED")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class PagamentoNegociadoCredito implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s05pagamentonegociadocred")
    @EqualsAndHashCode.Include
    @ToString.Include
    private Long id;

    /**
     * The join column points at the negotiated payment's pgtonegociado column rather than its
     * default key. The nested object is serialized without its "creditos" property, so JSON output
     * does not walk back from the payment to its credits.
     */
    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "idpagamentonegociado", referencedColumnName = "pgtonegociado")
    @JsonIgnoreProperties("creditos")
    private PagamentoNegociado pagamentoNegociado;

    /**
     * Mapped one-to-one, so the model expects each credit payment to be linked to at most one of
     * these rows.
     */
    @OneToOne(fetch = LAZY)
    @JoinColumn(name = "idpagamentocredito", referencedColumnName = "id")
    private PagamentoCredito pagamentoCredito;

    /**
     * Stored as given by the caller; this entity neither checks the balances nor relates them to
     * each other.
     */
    private BigDecimal saldoInicial;

    private BigDecimal saldoUtilizado;
}
