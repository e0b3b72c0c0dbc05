/*
 * Persists one ITBI rate row: a rate type stored by enum name, a rate value and a starting and
 * ending amount. Its id is filled through the EloSequence annotation. Lombok generates the
 * accessors, and merge copies another row's values onto this one.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAliquotaItbi;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribparametroitbialiquota")
public class ParametroItbiAliquota implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true)
    @Column(name = "parametroitbialiquota")
    private Long id;

    @Enumerated(EnumType.STRING)
    private TipoAliquotaItbi tipoAliquota;

    private BigDecimal aliquota;

    private BigDecimal valorInicial;

    private BigDecimal valorFinal;

    /**
     * Copies the four data fields from the given row but leaves id unchanged, so the managed row
     * keeps its key. A null argument throws NullPointerException.
     */
    public void merge(ParametroItbiAliquota parametroItbiAliquota) {
        this.tipoAliquota = parametroItbiAliquota.getTipoAliquota();
        this.aliquota = parametroItbiAliquota.getAliquota();
        this.valorInicial = parametroItbiAliquota.getValorInicial();
        this.valorFinal = parametroItbiAliquota.getValorFinal();
    }
}
