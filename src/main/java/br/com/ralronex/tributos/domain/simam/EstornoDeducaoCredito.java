/*
 * JPA entity for one row of tcededucaocreditoest, holding reversal and deduction numbers, their
 * years, a date, an amount and a reason. A Hibernate formula checks the import-error table for
 * rows tagged with this record's id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "tcededucaocreditoest")
public class EstornoDeducaoCredito implements EloEntity<Long> {

    @Id
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "s05IDTCEDEDUCAOCREDITOEST", applyOnMerge = true)
    @Column(name = "idtcededucaocreditoest")
    private Long id;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrDeducao;

    private Long nrAnoDeducao;

    private Long cdControleLeiAto;

    private LocalDate dtEstorno;

    private BigDecimal vlEstorno;

    private String dsMotivo;

    private Long idTipoCredito;

    // 1 when import errors exist for this record, 2 otherwise
    @Formula("""
        (select case
        when sum(1) > 0 then 1
        else 2
        end
        from triberrosimportacaosimam te
        where te.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO'
        and te.idregistro = idtcededucaocreditoest
        )""")
    private Long hasErros;

    /**
     * Replaces the Lombok getter: 1 gives true, while 2 or null gives false. With no error rows,
     * sum(1) is null, so the case falls through to 2.
     */
    public Boolean getHasErros() {
        return hasErros != null && hasErros.equals(1L);
    }
}
