/*
 * Persists one debit line of a credit refund item as an Envers-audited JPA entity. Its composite
 * key combines the owning DevolucaoCreditoItem with a debit sequence. The boleto payment and the
 * debit parcel are written through their own foreign-key columns. The payment-debit link is a
 * read-only view over those same two columns. Twelve monetary amounts start at zero and are stored
 * as plain columns.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Equality and hash code use only the composite id, so an instance's hash changes once its id is
 * assigned.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TribDevolucaoCreditoDebito")
@Audited
public class DevolucaoCreditoDebito implements EloEntity<DevolucaoCreditoDebitoId>, Serializable {

    @EmbeddedId
    private DevolucaoCreditoDebitoId id;

    /**
     * If no boleto row matches the stored key, Hibernate leaves this field null instead of
     * failing. Envers records only the key, not the boleto's own history.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idpagamentoBloqueto", referencedColumnName = "idpagamentoBloqueto")
    private PagamentoBoleto pagamentoBoleto;

    /**
     * Excluded from audit revisions. Both join columns are read-only, so this association follows
     * whatever pagamentoBoleto and debitoParcelaTributo write, and setting it alone changes
     * nothing in the database.
     */
    @NotAudited
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "idpagamentobloqueto",
                    referencedColumnName = "idpagamentobloqueto",
                    insertable = false,
                    updatable = false),
            @JoinColumn(name = "iddebitoparcelareceita",
                    referencedColumnName = "iddebitoparcelareceita",
                    insertable = false,
                    updatable = false)
    })
    private PagamentoDebito pagamentoDebito;

    /**
     * Left out of JSON output. As with the boleto link, audits keep only the foreign key.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @JoinColumn(name = "idDebitoParcelaReceita", referencedColumnName = "idDebitoParcelaReceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    /**
     * Amounts default to zero, so a new instance never exposes null until a setter assigns one.
     */
    private BigDecimal valorOriginal = BigDecimal.ZERO;

    private BigDecimal valorDevolvido = BigDecimal.ZERO;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorAtualizacao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

    /**
     * A wrapper Boolean with no default, so it is null until set, which is distinct from false.
     */
    private Boolean alteraSituacaoParcela;
}
