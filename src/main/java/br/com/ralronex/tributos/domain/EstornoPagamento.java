/*
 * JPA entity for a payment reversal, keyed by entity, year and reversal number, that records which
 * payment was reversed, who reversed it and why, optional rehabilitation data, and a list of
 * reversal items. The items own the foreign key back to this row, and saving or deleting a
 * reversal carries its items with it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "TRIBESTORNOPAGAMENTO")
public class EstornoPagamento implements EloEntity<EstornoPagamentoId>, Serializable {

    /**
     * Composite key, and equals and hashCode use it alone.
     */
    @EmbeddedId
    @EqualsAndHashCode.Include
    private EstornoPagamentoId id;

    /**
     * Joins the reversed payment on three columns. entidade comes in as a formula, so it is read
     * from this row's key column and never written through this association, while
     * exercicioPagamento, not the key's exercicio, gives the payment's year.
     */
    @ManyToOne
    @JoinColumnsOrFormulas(value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(
                    column = @JoinColumn(
                            name = "exercicioPagamento",
                            referencedColumnName = "exercicioPagamento"
                    )
            ),
            @JoinColumnOrFormula(
                    column = @JoinColumn(
                            name = "pagamento",
                            referencedColumnName = "pagamento"
                    )
            ),
    })
    private Pagamento pagamento;

    @OneToOne
    @JsonIgnore
    @JoinColumn(name = "idpagamentocredito", referencedColumnName = "id")
    private PagamentoCredito pagamentoCredito;

    @Column(name = "data")
    private LocalDate dataEstorno;

    private Boolean reabilitado;

    private LocalDate dataReabilitacao;

    /**
     * Length limits are checked by Bean Validation, and null values pass them.
     */
    @Length(max = 250)
    private String usuario;

    @Length(max = 600)
    private String motivoEstorno;

    @Length(max = 600)
    private String motivoReabilitacao;

    private Long contaBancariaEstorno;

    private Boolean reabilitacao;

    private Boolean geraCreditoContribuinte;

    private Long exercicioCreditoContribuinte;

    private Long creditoContribuinte;

    private Long idProcesso;

    private Long exercicioProcesso;

    @ManyToOne
    @JoinColumn(name = "motivoDesconto", referencedColumnName = "motivoDesconto")
    private MotivoDeducao motivoDeducao;

    /**
     * Cascade ALL with orphan removal means removing an item from this list deletes its row. Each
     * item must also point back here through estornoPagamento, because the mapping is owned on
     * that side.
     */
    @OneToMany(mappedBy = "estornoPagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EstornoPagamentoItem> estornoPagamentoItems = new ArrayList<>();

    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

}
