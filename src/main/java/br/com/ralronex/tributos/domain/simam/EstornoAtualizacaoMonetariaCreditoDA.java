/*
 * JPA entity for table tceAtualizaMoneCredDAEst, the parent row that the embeddable key classes
 * point to through idTceAtualizamoneCredDAEst. Lombok equality uses only id, so two instances with
 * the same id are equal even if their other fields differ.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Formula;

@Entity
@Table(name = "tceAtualizaMoneCredDAEst")
@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EstornoAtualizacaoMonetariaCreditoDA {

    /**
     * The value comes from sequence s05IDTCEATUALIZAMONECREDDAEST, and applyOnMerge is set on it.
     */
    @Id
    @EqualsAndHashCode.Include
    @Column(name = "idTceAtualizamoneCredDAEst")
    @EloSequence(sequenceName = "s05IDTCEATUALIZAMONECREDDAEST", applyOnMerge = true)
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

    /**
     * A correlated subquery counts import-error rows for this entity's id. With no rows, sum(1) is
     * NULL and the case yields 2. With one or more rows it yields 1.
     */
    @Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te "
            + " where te.identificadorarquivo = 'ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA' "
            + " and te.idregistro = idtceatualizamonecreddaest )")
    private Long hasErros;

    /**
     * Replaces the Lombok getter. 1 maps to true, while 2 or null (for example before the entity
     * is loaded) maps to false.
     */
    public Boolean getHasErros() {
        return hasErros != null && hasErros.equals(1L);
    }
}
