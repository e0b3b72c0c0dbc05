/*
 * Read-only-style JPA entity for one reversal of a debt registration, with its numbers, date,
 * amount and reason. A Hibernate formula computes whether error rows exist for the record.
 * Identity follows the usual proxy-aware pattern: equality by id, constant hash code.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.Hibernate;
import org.hibernate.annotations.Formula;

@Data
@Entity
@Table(name = "tceinscCreditoDAEst")
public class EstornoInscricaoCreditoDividaAtiva implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "s05idtceinsccreditodaest")
    @Column(name = "idTceInscCreditoDAEst ")
    private Long id;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    /**
     * Starts at zero so a new instance never carries a null amount.
     */
    private BigDecimal vlEstorno = BigDecimal.ZERO;
    private String dsMotivo;

    /**
     * The subquery runs per row: if any error row matches this identifier and record id, sum(1) is
     * positive and the value is 1; with no matches sum is null, so it yields 2.
     */
    @Formula("(select case when sum(1) > 0 then 1 else 2 end " +
            "from triberrosimportacaosimam te " +
            " where te.identificadorarquivo = 'ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA' " +
            " and te.idregistro = idTceInscCreditoDAEst )")
    private Long hasErros;

    /**
     * Exposes the formula as a Boolean: 1 maps to true, while 2 or null map to false.
     */
    public Boolean getHasErros() {
        return Objects.nonNull(hasErros) && hasErros.equals(1L);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same
        // row pass this class check.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }
        EstornoInscricaoCreditoDividaAtiva other = (EstornoInscricaoCreditoDividaAtiva) o;
        // An instance with a null id equals only itself, so two unsaved entities never compare
        // equal.
        return id != null && id.equals(other.getId());
    }

    @Override
    public int hashCode() {
        // A constant hash stays the same when the id is assigned on persist, so instances already
        // in hash sets remain findable.
        return EstornoInscricaoCreditoDividaAtiva.class.hashCode();
    }

}
