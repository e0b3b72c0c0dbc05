/*
 * JPA entity tying one reversal batch to one EstornoPagamento, one row per reversed payment.
 * Because the batch's itens list cascades all operations and removes orphans, these rows are
 * normally saved and deleted through the batch rather than alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBESTORNOPAGAMENTOLOTEITEM")
public class EstornoPagamentoLoteItem {

    @Id
    @EloSequence(sequenceName = "S05ESTORNOPAGAMENTOLOTEITEM")
    @Column(name = "idestornopagamentoloteitem")
    private Long id;

    /**
     * Owning side of the batch's itens mapping: the idestornopagamentolote column is written from
     * this field, so an item added to the list must have lote set or it fails NotNull. Ignoring
     * itens in JSON breaks the lote/itens cycle.
     */
    @NotNull
    @ManyToOne
    @JoinColumn(name = "idestornopagamentolote")
    @JsonIgnoreProperties("itens")
    @MetaModelIgnore
    private EstornoPagamentoLote lote;

    /**
     * Joins on the three-column key entidade, exercicio and estorno; hidden from JSON and the
     * metamodel.
     */
    @JoinColumns(value = {
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "estorno", referencedColumnName = "estorno")
    })
    @OneToOne
    @JsonIgnore
    @MetaModelIgnore
    private EstornoPagamento estornoPagamento;

}
