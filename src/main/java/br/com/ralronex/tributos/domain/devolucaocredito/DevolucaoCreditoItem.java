/*
 * Maps one item of a credit refund as an audited JPA entity keyed by its parent refund and an item
 * sequence. Plain Long columns hold the entity, exercise, contributor-credit and payment keys. The
 * creditoContribuinte and pagamento associations are read-only joins over those same columns, so
 * callers change links by setting the numbers. Debit lines hang off the item through a cascading,
 * orphan-removing collection whose owning side lives in each debit's key.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribDevolucaoCreditoItem")
@Audited
public class DevolucaoCreditoItem implements EloEntity<DevolucaoCreditoItemId>, Serializable {

    @EmbeddedId
    private DevolucaoCreditoItemId id;

    private Long entidade;

    @Column(name = "exercicio")
    private Long exercicio;

    /**
     * Writing this column is how the linked credit is changed, because creditoContribuinte reads
     * entidade, exercicio and this value.
     */
    @Column(name = "creditocontribuinte")
    private Long codigoCreditoContribuinte;

    /**
     * Together with entidade and codigoPagamento, this selects the payment read by the pagamento
     * association.
     */
    @Column(name = "exercicioPagamento")
    private Long exercicioPagamento;

    @Column(name = "pagamento")
    private Long codigoPagamento;

    /**
     * Read-only, because all three columns are owned by the scalar fields above, so a value set
     * here is not written. Envers stores only the key.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade",
                    referencedColumnName = "entidade",
                    insertable = false,
                    updatable = false),
            @JoinColumn(name = "exercicio",
                    referencedColumnName = "exercicio",
                    insertable = false,
                    updatable = false),
            @JoinColumn(name = "creditocontribuinte",
                    referencedColumnName = "creditocontribuinte",
                    insertable = false,
                    updatable = false)
    })
    private CreditoContribuinte creditoContribuinte;

    /**
     * Like the other amounts, starts at zero rather than null for a newly built item.
     */
    private BigDecimal valorDevolucao = BigDecimal.ZERO;

    /**
     * Unlike the credit and payment links, this two-column join is writable. JSON output of the
     * nested record omits its cmcResponsavel property.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "tipoCadastro",
                    referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral",
                    referencedColumnName = "cadastroGeral")
    })
    @JsonIgnoreProperties("cmcResponsavel")
    private CadastroGeral cadastroGeral;

    /**
     * Joins idcontribuinte to the person's pessoa column, not to a field named id.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcontribuinte", referencedColumnName = "pessoa")
    private Pessoa contribuinte;

    /**
     * Also read-only over entidade, exercicioPagamento and pagamento, so the payment changes only
     * through the scalar fields.
     */
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade",
                    referencedColumnName = "entidade",
                    insertable = false,
                    updatable = false),
            @JoinColumn(name = "exercicioPagamento",
                    referencedColumnName = "exercicioPagamento",
                    insertable = false,
                    updatable = false),
            @JoinColumn(name = "pagamento",
                    referencedColumnName = "pagamento",
                    insertable = false,
                    updatable = false)
    })
    private Pagamento pagamento;

    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pagamentocredito", referencedColumnName = "id")
    private PagamentoCredito pagamentoCredito;

    private BigDecimal valorCorrigido = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    /**
     * Persist, merge and remove cascade to the debit lines, and removing a line from this list
     * deletes its row. Each added line must carry this item in its id, since that key field owns
     * the join.
     */
    @OneToMany(
            cascade = CascadeType.ALL,
            orphanRemoval = true,
            fetch = FetchType.LAZY,
            mappedBy = "id.devolucaoCreditoItem")
    @JsonIgnoreProperties("id.devolucaoCreditoItem")
    private List<DevolucaoCreditoDebito> debitos = new ArrayList<>();
}
