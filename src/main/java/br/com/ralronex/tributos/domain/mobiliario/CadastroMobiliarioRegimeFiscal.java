/*
 * Maps one row of the mobiliary fiscal-regime table: a reference to a RegimeFiscal plus the start
 * and end dates of that regime, audited by Envers. Lombok @Data supplies the accessors, and
 * equals/hashCode compare every field because no @EqualsAndHashCode narrows them.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.envers.Audited;

@Data
@Entity
@Table(name = "TRIBMOBILIARIOREGIMEFISCAL")
@Audited
public class CadastroMobiliarioRegimeFiscal implements EloEntity<Long> {

    /**
     * Primary key bound to the named sequence, with applyOnMerge enabled on the sequence
     * annotation.
     */
    @Id
    @Column(name = "IDMOBILIARIOREGIMEFISCAL")
    @EloSequence(applyOnMerge = true, sequenceName = "S05MOBILIARIOREGIMEFISCAL")
    private Long id;

    /**
     * When revisions are diffed, the listed properties of the referenced regime are skipped, so a
     * change to one of them on the regime alone does not appear as a change here.
     */
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "idregimefiscal", referencedColumnName = "idregimefiscal") })
    @Caption("Regime Fiscal")
    @DiffRevisionIgnoreProperties({"id", "issGeraDebito", "simplesNacional", "mei", "aliqZero"})
    private RegimeFiscal regimeFiscal;

    @Caption("Data Início")
    private LocalDate dataInicio;

    @Caption("Data Fim")
    private LocalDate dataFim;

}
