/*
 * JPA entity for table tribmelhoriaeditalobra, keyed by MelhoriaEditalObraId, whose melhoriaEdital
 * field is the owning side of MelhoriaEdital.obras. It also holds a read-only link to an
 * ObraIntervencao and plain BigDecimal columns.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalObraId;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Representação da tabela tribMelhoriaEditalObra<br>
 * Obras vinculadas ao edital de melhoria.
 */
@Entity
@Table(name = "tribmelhoriaeditalobra")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class MelhoriaEditalObra implements EloEntity<MelhoriaEditalObraId>, Serializable {

    @EmbeddedId
    private MelhoriaEditalObraId id;
    /**
     * All three join parts are formulas, so the link is read-only: assigning another
     * ObraIntervencao changes no column. exerciciointervencao is matched against the exercicio
     * column of ObraIntervencao.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exerciciointervencao", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "intervencao", referencedColumnName = "intervencao"))
    })
    private ObraIntervencao obraIntervencao;
    /**
     * Plain BigDecimal columns under default naming with no precision or scale set here, so values
     * read back carry the scale of the database column.
     */
    private BigDecimal valorContribuicao;
    private BigDecimal areaPavimentada;
    private BigDecimal pcTotalTestada;
    private BigDecimal pcTotalAreaLote;
    private BigDecimal taxaAdministracao;
    private BigDecimal fatorAbsorcao;
}
