/*
 * Maps one row of tceArrecadacaoTipoCredito: a collection record keyed by number and year, with
 * revenue origin and collection type converted from id columns, an amount, and credit, debt and
 * period numbers. Its id comes from a database sequence. A read-only derived column reports
 * whether import error rows point at this record.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoArrecadacaoConverter;
import br.com.ralronex.tributos.converter.TipoOrigemReceitaConverter;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Formula;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tceArrecadacaoTipoCredito")
public class ArrecadacaoCredito implements EloEntity<Long> {

    /**
     * The id comes from sequence S05IDTCEARRTIPOCREDITO. Other tables join to this record through
     * the idtcearrtipocredito column.
     */
    @Id
    @EloSequence(sequenceName = "S05IDTCEARRTIPOCREDITO", applyOnMerge = true)
    @Column(name = "idtcearrtipocredito")
    private Long id;

    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;

    @Column(name = "idtipoorigemreceita")
    @Convert(converter = TipoOrigemReceitaConverter.class)
    private TipoOrigemReceita tipoOrigemReceita;

    @Column(name = "idtipoarrecadacao")
    @Convert(converter = TipoArrecadacaoConverter.class)
    private TipoArrecadacao tipoArrecadacao;

    /**
     * Starts at zero, so a new record that has not been filled carries 0, not null.
     */
    @Column(name = "vlarrecadacao")
    private BigDecimal valorArrecadacao = BigDecimal.ZERO;

    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;
    private Long idTipoCredito;

    // 1 when there are import errors recorded for this row, 2 otherwise
    @Formula(
        "(" +
            "select case when sum(1) > 0 then 1 else 2 end " +
            "from triberrosimportacaosimam te " +
            " where te.identificadorarquivo = 'ARRECADACAO_TIPO_CREDITO' " +
            " and te.idregistro = idtcearrtipocredito " +
        ")"
    )
    private Long hasErros;


    /**
     * Returns true only for 1, so null and 2 both give false. With no matching error rows, sum(1)
     * is null and the case falls to else, giving 2 and so false.
     */
    public Boolean getHasErros() {
        return Objects.nonNull(hasErros) && hasErros.equals(1L);
    }
}
