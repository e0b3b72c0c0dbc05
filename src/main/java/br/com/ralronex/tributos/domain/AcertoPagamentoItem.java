/*
 * JPA entity for one line of a payment adjustment, identified by the parent adjustment plus a
 * sequence number. It links the original payment, the new payment and the credit movements through
 * a join table. getPessoaNome resolves a display name from these links and tries the new payment
 * first.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "TRIBACERTOPAGAMENTOITEM")
public class AcertoPagamentoItem implements EloEntity<AcertoPagamentoItemId>, Serializable {

    @EmbeddedId
    @EqualsAndHashCode.Include
    private AcertoPagamentoItemId id;

    /**
     * entidade is mapped through a formula here because pagamentoNovo already maps the same column
     * as a regular join column.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioPagamentoOrigem", referencedColumnName = "exercicioPagamento")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "pagamentoOrigem", referencedColumnName = "pagamento"))
    })
    private Pagamento pagamentoOrigem;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicioPagamentoNovo", referencedColumnName = "exercicioPagamento"),
        @JoinColumn(name = "pagamentoNovo", referencedColumnName = "pagamento")
    })
    private Pagamento pagamentoNovo;

    /**
     * Join table keyed by the item's two id columns, idacertopagamento and sequencia, with each
     * row pointing to one credit movement by id.
     */
    @OneToMany
    @JoinTable(name = "tribacertopgtoitem_credmov",
        joinColumns = {
            @JoinColumn(name = "idacertopagamento", referencedColumnName = "idacertopagamento"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
        },
        inverseJoinColumns =
            @JoinColumn(name = "movimentacaocredito", referencedColumnName = "id"))
    private List<PagamentoCreditoMovimentacao> movimentacoes = new ArrayList<>();

    @JsonIgnore
    public String getPessoaNome(){
        if(Objects.nonNull(pagamentoNovo)){
            return pagamentoNovo.getNomePessoa();
        }

        if(movimentacoes.isEmpty()){
            return null;
        }

        if(Objects.isNull(movimentacoes.getFirst().getBoletoPago().getPessoa())){
            return null;
        }

        return movimentacoes.getFirst().getBoletoPago().getPessoa().getNome();

    }
}
