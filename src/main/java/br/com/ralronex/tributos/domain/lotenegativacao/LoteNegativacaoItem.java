/*
 * JPA entity for one row of TRIBLOTENEGATIVACAOITEM: an entry in a LoteNegativacao batch that ties
 * a Negativacao, a CadastroGeral and a Pessoa together and records whether the person passed
 * validation and, if not, a message. The item owns its LoteNegativacaoItemDetalhe rows, and
 * getValorTotal adds up their totals. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.domain.lotenegativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "TRIBLOTENEGATIVACAOITEM")
@Data
@NoArgsConstructor
public class LoteNegativacaoItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBLOTENEGATIVACAOITEM", applyOnMerge = true)
    private Long id;

    /**
     * The link back to the batch is left out of JSON, toString, equals and hashCode, so those
     * never follow it to the parent.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "lote")
    private LoteNegativacao lote;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "negativacao")
    private Negativacao negativacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cadastrogeral")
    private CadastroGeral cadastroGeral;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa")
    private Pessoa pessoa;

    private Long sequencia;

    /**
     * New instances start as FALSE, while rows loaded from the database take the column's stored
     * value.
     */
    @Column(name = "pessoavalida")
    private Boolean pessoaValida = Boolean.FALSE;

    @Column(name = "mensageminvalida")
    private String mensagemInvalida;

    /**
     * The item owns its detail rows: persisting, merging or removing it cascades to them, and a
     * detail dropped from this list is deleted. The detail's item field holds the foreign key, so
     * each added detail must also have setItem(this).
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "item")
    private List<LoteNegativacaoItemDetalhe> itensDetalhe = new ArrayList<>();

    /**
     * Starts from ZERO, so an item with no details totals 0. For example, details totalling 10.00
     * and 5.50 give 15.50.
     */
    @JsonIgnore
    public BigDecimal getValorTotal() {
        return this.getItensDetalhe().stream()
                .map(LoteNegativacaoItemDetalhe::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
