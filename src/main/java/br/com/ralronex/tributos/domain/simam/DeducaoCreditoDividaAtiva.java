/*
 * Maps one deduction of the tceDeducaoCreditoDA table as a JPA entity and exposes it through
 * TipoDeducaoDividaAtiva. It mirrors DeducaoCredito, with nrDivida and nrAnoDivida in place of the
 * credit number and year, a 250-character limit on the reason, and its own import-error flag.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoDeducaoTceConverter;
import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.validator.constraints.Length;

@Data
@Entity
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "tceDeducaoCreditoDA")
public class DeducaoCreditoDividaAtiva implements EloEntity<Long>, TipoDeducaoDividaAtiva {

    @Id
    @EloSequence(sequenceName = "s05idtcededucaocreditoda", applyOnMerge = true)
    @Column(name = "idTceDeducaoCreditoDA")
    private Long id;

    /**
     * Numbered per year (findNextNrDeducaoByExercicio), so no column is unique alone.
     */
    @Column(name = "nrDeducao")
    private Long nrDeducao;

    @Column(name = "nrAnoDeducao")
    private Long nrAnoDeducao;

    @Column(name = "idTipoDeducaoCredito")
    @Convert(converter = TipoDeducaoTceConverter.class)
    private TipoDeducaoTceEnum idTipoDeducaoCredito;

    @Column(name = "dtDeducao")
    private LocalDate dtDeducao;

    @Column(name = "vlDeducao")
    private BigDecimal vlDeducao;

    @Column(name = "dsMotivo")
    @Length(max = 250)
    private String dsMotivo;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te "
            + " where te.identificadorarquivo = 'DEDUCAO_CREDITO_DIVIDA_ATIVA' "
            + " and te.idregistro = idtcededucaocreditoda )")
    private Long hasErros;

    // The formula yields 1 when import errors were recorded for this record
    public Boolean getHasErros() {
        return Objects.nonNull(this.hasErros) && hasErros.equals(1L);
    }
}
