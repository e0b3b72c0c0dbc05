/*
 * JPA entity for table tribmelhoriaimobiliario, keyed by MelhoriaImobiliarioId, with lazy links to
 * a Debito and a Bloqueto, plus plain amounts and parcelamento keys. The join formulas only read
 * shared key columns such as entidade. equals, hashCode and toString use only id, so printing an
 * instance never loads either association.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaImobiliarioId;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Representação da tabela tribMelhoriaImobiliario<br>
 * Interligação da melhoria com o imobiliario
 */
@Entity
@Table(name = "tribmelhoriaimobiliario")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class MelhoriaImobiliario implements EloEntity<MelhoriaImobiliarioId>, Serializable {

    @EmbeddedId
    private MelhoriaImobiliarioId id;
    /**
     * Four join parts are formulas and two are columns, so assigning a Debito writes only
     * guiarecolhimento and subdivida. If that Debito's exercicio differs from the stored
     * exerciciodebito, the column keeps its old value and a reload joins on it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exerciciodebito", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "tipocadastro", referencedColumnName = "tipocadastro")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastrogeral", referencedColumnName = "cadastrogeral")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "subdivida", referencedColumnName = "subdivida")),
    })
    @JsonIncludeProperties({"id", "entidade", "exercicio", "tipoCadastro", "cadastroGeralId", "guiaRecolhimento", "subDivida"})
    private Debito debito;

    /**
     * exerciciobloqueto and bloqueto are written from the assigned Bloqueto, while entidade is
     * only read. JSON output keeps just the listed properties.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exerciciobloqueto", referencedColumnName = "exerciciobloqueto")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto"))
    })
    @JsonIncludeProperties({"id", "entidade", "exerciciobloqueto", "bloqueto"})
    private Bloqueto bloqueto;
    private Long sequenciaAvaliacao;
    /**
     * Held as raw keys with no mapped association, so nothing loads a parcelamento through this
     * entity.
     */
    private Long exercicioParcelamento;
    private Long parcelamento;
    /**
     * Plain BigDecimal columns; no code here derives one from another, so each one is stored
     * exactly as set.
     */
    private BigDecimal valor;
    private BigDecimal valorizacao;
    private BigDecimal valorDebito;
    private BigDecimal valorAnterior;
    private BigDecimal valorPosterior;
}
