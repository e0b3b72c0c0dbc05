/*
 * Persists one monetary-update reversal of a credit in table tceatualizamonecredest, keyed by a
 * sequence-generated id. It also exposes a read-only flag, computed by the database when the row
 * is loaded, that tells whether import errors were logged for this record.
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

import lombok.Data;
import lombok.ToString;

import org.hibernate.annotations.Formula;

@Data
@ToString(of = "id")
@Entity
@Table(name = "tceatualizamonecredest")
public class EstornoAtualizacaoMonetariaCredito implements EloEntity<Long>, EstornoTipoAtualizacaoCredito {

    /**
     * The value comes from sequence s05IDTCEATUALIZAMONECREDEST through EloSequence, with
     * applyOnMerge set.
     */
    @Id
    @Column(name = "idtceatualizamonecredest")
    @EloSequence(sequenceName = "s05IDTCEATUALIZAMONECREDEST", applyOnMerge = true)
    private Long id;

    private Long nrEstorno;

    private Long nrAnoEstorno;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long cdControleLeiAto;

    private LocalDate dtEstorno;

    private BigDecimal vlEstorno;

    private String dsMotivo;

    private Long idTipoAtualizacaoCredito;

    private Long idTipoCredito;

    // 1 when import errors exist for this record, 2 otherwise
    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te  where te.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO'  and te.idregistro = idtceatualizamonecredest )")
    private Long hasErros;

    /**
     * Replaces the Lombok getter and turns the formula's number into a Boolean. With no matching
     * error rows, sum(1) is null and the case yields 2, so this returns false. A null field, as on
     * an instance not read from the database, also gives false.
     */
    public Boolean getHasErros() {
        return hasErros != null && hasErros.equals(1L);
    }

}
