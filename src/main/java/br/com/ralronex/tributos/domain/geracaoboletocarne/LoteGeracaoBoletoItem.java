/*
 * One item of a boleto-generation lote: it ties the lote to a single DebitoParcela, records the
 * item's situacao and any message, and owns the boletos generated for that parcela. The item
 * reaches its parcela through a seven-column key. It holds its boletos in a cascaded list that
 * addBoleto keeps linked in both directions.
 */
package br.com.ralronex.tributos.domain.geracaoboletocarne;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality, hashing and toString come from Lombok over every field, including the lote reference
 * but not the boletos list.
 */
@Data
@ToString(exclude = "boletos")
@EqualsAndHashCode(exclude = "boletos")
@Entity
@Table(name = "triblotegeracaoboletoitem")
public class LoteGeracaoBoletoItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05_loteboletoitem_seq")
    private Long id;

    /**
     * JsonIgnore keeps the parent lote out of the item's JSON, so serialising an item does not
     * also serialise its lote.
     */
    @ManyToOne
    @JoinColumn(name = "idlote", referencedColumnName = "id")
    @JsonIgnore
    private LoteGeracaoBoleto lote;

    @Enumerated(EnumType.STRING)
    private SituacaoGeracaoBoleto situacao;

    /**
     * All seven columns must match a single DebitoParcela row for the parcela to be found.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcela", referencedColumnName = "parcela")
    })
    private DebitoParcela parcela;

    /**
     * With cascade ALL and orphanRemoval, saving the item saves its boletos, and removing a boleto
     * from this list deletes it. Because of mappedBy, each boleto's loteItem field is the side
     * that stores the link.
     */
    @OneToMany(mappedBy = "loteItem", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<LoteGeracaoBoletoGerado> boletos = new ArrayList<>();

    private String message;

    /**
     * Sets both sides of the link; a boleto added to the list without setLoteItem would have no
     * loteItem to store the association.
     */
    public void addBoleto(LoteGeracaoBoletoGerado boletoGerado) {
        this.boletos.add(boletoGerado);
        boletoGerado.setLoteItem(this);
    }
}
