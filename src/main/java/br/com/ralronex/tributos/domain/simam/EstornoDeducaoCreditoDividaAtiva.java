/*
 * Entity for a reversal of an active-debt credit deduction, with a sequence-drawn id and plain
 * reversal data. A read-only formula checks the import-error table for rows tied to this id, and
 * the Boolean getter turns that code into a flag.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "tceDeducaoCreditoDAEst")
public class EstornoDeducaoCreditoDividaAtiva implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s05IDTCEDEDUCAOCREDITODAEST", applyOnMerge = true)
    @Column(name = "idTceDeducaoCreditoDAEst")
    private Long id;
    /**
     * Fields without a Column annotation map to columns through default naming.
     */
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
    @Formula("(select case when sum(1) > 0 then 1 else 2 end " +
            "from triberrosimportacaosimam te  " +
            "where te.identificadorarquivo = 'ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA' " +
            " and te.idregistro = idtcededucaocreditodaest )")
    private Long hasErros;

    /**
     * With no matching error rows, sum(1) is null, so the case yields 2 and this returns false. A
     * new entity that has not been loaded has a null code and also returns false.
     */
    public Boolean getHasErros(){
        return Objects.nonNull(hasErros) && hasErros.equals(1L);
    }
}
