/*
 * Stores the link between an infraction notice and one debt, keyed by the notice id plus the six
 * values that identify the debt. The constructor copies those debt values into the embedded key.
 * @MapsId fills the notice part of the key from the autoInfracao association. The debt itself is
 * reached lazily through join formulas over the same columns, so the key is the only place those
 * values are written.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Debito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "tribautoinfracaodebito")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class AutoInfracaoDebito implements EloEntity<AutoInfracaoDebitoId> {

    @EmbeddedId
    private AutoInfracaoDebitoId id;

    @ManyToOne
    @MapsId("autoInfracao")
    @JoinColumn(name = "idautoinfracaofiscal")
    @JsonIgnore
    @MetaModelIgnore
    private AutoInfracao autoInfracao;

    /**
     * Each formula names a key column instead of a writable join column, so setting debito does
     * not change what is stored; changing the debt means building a new id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(
            {
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "tipocadastro", referencedColumnName = "tipoCadastro")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento")),
                    @JoinColumnOrFormula(formula = @JoinFormula(value = "subdivida", referencedColumnName = "subdivida")),
            }
    )
    private Debito debito;

    public AutoInfracaoDebito(AutoInfracao autoInfracao, Debito debito) {
        // The key is built eagerly from the debt, so debito must not be null here or the first
        // getter call throws NullPointerException.
        this.id = new AutoInfracaoDebitoId();
        this.id.setEntidade(debito.getEntidade());
        this.id.setExercicio(debito.getExercicio());
        this.id.setTipoCadastro(debito.getTipoCadastro());
        this.id.setCadastroGeral(debito.getCadastroGeralId());
        // The debt's payment guide number goes into the key field named divida, which is stored in
        // the guiarecolhimento column that the debt join formula reads back.
        this.id.setDivida(debito.getGuiaRecolhimento());
        this.id.setSubDivida(debito.getSubDivida());

        this.autoInfracao = autoInfracao;
        this.debito = debito;
    }

    @Override
    public void setId(AutoInfracaoDebitoId id) {
        this.id = id;
    }
}
