/*
 * Persistent penalty row in TRIBFISCALPENALIDADE, identified by a composite PenalidadeId of
 * entity, year and penalty number. Equality, hash and toString use only that id. Both lazy
 * many-to-one links, to Divida and to Tributo, take entidade and exercicio from the row's own key
 * columns through formulas, and each adds one real column: guiarecolhimento or receita.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Tributo;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBFISCALPENALIDADE")
public class Penalidade implements EloEntity<PenalidadeId> {

    @EmbeddedId
    private PenalidadeId id;
    private String descricao;

    /**
     * The debt is matched on this penalty's entidade and exercicio plus guiarecolhimento, so it
     * always belongs to the same entity and year as the penalty.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade",referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio",referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn (name = "guiarecolhimento",referencedColumnName = "guiarecolhimento"))})
    private Divida divida;

    /**
     * Like divida, the tax is matched on the same entidade and exercicio, with receita as the only
     * column of its own.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade",referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio",referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn (name = "receita",referencedColumnName = "receita"))})
    private Tributo tributo;

}
