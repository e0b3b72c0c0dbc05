/*
 * JPA entity mapped to table tribcontroleentregadmspag, holding one payment settled against a
 * ControleEntregaDms. It records the amount, the settlement date, and the entity, batch, batch
 * year and file sequence the payment came from.
 */
package br.com.ralronex.tributos.domain.controleentregadms;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tribcontroleentregadmspag")
public class ControleEntregaDmsPagamento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05CONTROLEENTREGADMSPAG")
    @Column(name = "id")
    private Long id;

    /**
     * Owning side of the link: only this field writes column idcontroleentregadms, which JPA
     * leaves nullable because nullable=false is not set.
     */
    @ManyToOne
    @JoinColumn(name = "idcontroleentregadms")
    private ControleEntregaDms controleEntregaDms;

    @Column(name = "entidade", nullable = false)
    private Long entidade;

    @Column(name = "lote", nullable = false)
    private Long lote;

    @Column(name = "exerciciolote", nullable = false)
    private Long exercicioLote;

    @Column(name = "sequenciaarquivo", nullable = false)
    private Long sequenciaArquivo;

    /**
     * Amount of this single payment, separate from the parent's own nullable valorPago.
     */
    @Column(name = "valorpago", nullable = false)
    private BigDecimal valorPago;

    @Column(name = "databaixa", nullable = false)
    private LocalDate dataBaixa;
}
