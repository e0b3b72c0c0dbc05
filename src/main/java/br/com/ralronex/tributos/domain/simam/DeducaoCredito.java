/*
 * Maps one credit deduction of the tcededucaocredito table as a JPA entity; hasErros is filled on
 * load from a read-only subquery on the import error table and exposed as a Boolean.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoDeducaoTceConverter;
import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Formula;

/**
 * Equality uses only id, so two unsaved instances with null ids compare equal.
 */
@Data
@Entity
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Table(name = "tcededucaocredito")
public class DeducaoCredito implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "S05IDTCEDEDUCAOCREDITO")
    @Column(name = "idtcededucaocredito")
    private Long id;

    @Column(name = "nrdeducao")
    private Long nrDeducao;

    @Column(name = "nranodeducao")
    private Long nrAnoDeducao;

    @Column(name = "idtipodeducaocredito")
    @Convert(converter = TipoDeducaoTceConverter.class)
    private TipoDeducaoTceEnum idTipoDeducaoCredito;

    @Column(name = "dtdeducao")
    private LocalDate dtDeducao;

    @Column(name = "vldeducao")
    private BigDecimal vlDeducao;

    @Column(name = "dsmotivo")
    private String motivo;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

    /**
     * With no error rows sum(1) is null, the test is not true and the else gives 2; three rows
     * give 3 > 0 and so 1.
     */
    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te " +
            " where te.identificadorarquivo = 'DEDUCAO_CREDITO' " +
            " and te.idregistro = idtcededucaocredito )")
    private Long hasErros;

    // The formula yields 1 when import errors were recorded for this record
    public Boolean getHasErros() {
        // Null, as on an instance never loaded, and 2 both read as false.
        return hasErros != null && hasErros.equals(1L);
    }

}
