/*
 * JPA entity for one monetary update of a credit, read from the tceatualizamonecred table. It
 * holds the update number, year, type, date and value, plus the credit fields nrCredito,
 * nrAnoCredito, cdControleLeiAto and idTipoCredito. A derived, read-only flag comes from a
 * subquery against the import-errors table. Callers read that flag as a Boolean through the
 * overridden getter.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.TipoAtualizacaoCreditoConverter;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * equals, hashCode and toString use only id, so identity follows the persisted key rather than the
 * field values.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tceatualizamonecred")
public class AtualizacaoMonetariaCredito implements EloEntity<Long>, TipoAtualizacaoCredito {

    /**
     * The key is assigned from the named database sequence.
     */
    @Id
    @Column(name = "idtceatualizamonecred")
    @EloSequence(sequenceName = "S05IDTCEATUALIZAMONECRED", applyOnMerge = true)
    private Long id;

    @Column(name = "nrAtualizacao")
    private Long nrAtualizacao;

    @Column(name = "nrAnoAtualizacao")
    private Long nrAnoAtualizacao;

    /**
     * The converter translates between the stored column value and the TipoAtualizacaoCreditoSimAm
     * enum in both directions.
     */
    @Column(name = "idTipoAtualizacaoCredito")
    @Convert(converter = TipoAtualizacaoCreditoConverter.class)
    private TipoAtualizacaoCreditoSimAm tipoAtualizacaoCredito;

    @Column(name = "dtAtualizacao")
    private LocalDate dtAtualizacao;

    @Column(name = "vlAtualizacao")
    private BigDecimal vlAtualizacao;

    // Dados de Credito
    private Long nrCredito;

    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

    // 1 quando existem erros de importação para o registro, 2 caso contrário
    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te " +
        " where te.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO' " +
        " and te.idregistro = idtceatualizamonecred" +
        " )")
    private Long hasErros;

    /**
     * This replaces the Lombok getter so callers get a Boolean. The formula value 1 gives true, 2
     * gives false, and a null (formula not loaded) also gives false.
     */
    public Boolean getHasErros() {
        return hasErros != null && hasErros.equals(1L);
    }
}
