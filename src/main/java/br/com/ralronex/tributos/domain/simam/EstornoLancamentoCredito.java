/*
 * Maps one row of tceLancCreditoEst holding reversal and credit numbers with their years, a legal
 * act code, date, amount and reason, plus child rows saved and deleted with it. A database formula
 * reports whether import errors point at this row. getHasErros turns that into a boolean.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.envers.NotAudited;

@Entity
@Table(name = "tceLancCreditoEst")
@Getter
@Setter
@ToString(exclude = "estornoDebitoLancamentoCredito")
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class EstornoLancamentoCredito implements EloEntity<Long> {


    // Equality and hash use only this id, so two unsaved instances with null ids compare equal.
    @Id
    @Column(name = "idtcelanccreditoest")
    @EloSequence(applyOnMerge = true, sequenceName = "s05IDTCELANCCREDITOEST")
    private Long id;
    private Long nrEstorno;
    private Long nrAnoEstorno;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private LocalDate dtEstorno;
    // Starts at zero so a new record never carries a null amount.
    private BigDecimal vlEstorno = BigDecimal.ZERO;

    // 1 when the import left errors for this record, 2 otherwise
    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te" +
            "  where te.identificadorarquivo = 'ESTORNO_LANCAMENTO_CREDITO'" +
            "  and te.idregistro = idtcelanccreditoest "+
            ")")
    private Long hasErros;

    // Children link back through their embedded id field; with cascade all and orphan removal,
    // dropping an element deletes its row on flush. Envers skips it, and toString leaves it out.
    @NotAudited
    @OneToMany(
            mappedBy = "id.idTceInscCreditoDAEst",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<EstornoDebitoLancamentoCredito> estornoDebitoLancamentoCredito = new ArrayList<>();


    private String dsMotivo;

    // Only 1 gives true. Both 2 and null give false, and null is what a new unsaved instance
    // holds. Lombok generates no getter for this field because this method exists.
    public Boolean getHasErros() {
        return hasErros != null && hasErros.equals(Long.valueOf("1"));
    }

}
