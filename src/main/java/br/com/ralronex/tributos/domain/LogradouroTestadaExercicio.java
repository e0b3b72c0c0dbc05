/*
 * Stores one TRIBLOGRADOUROTESTADAEXERCICIO row of frontage values for a given exercicio and
 * sequencia. It belongs to a LogradouroTestada whose list owns the foreign key. Inserts send only
 * non-null columns and updates send only changed ones, and history goes to a separately named
 * audit table.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "TRIBLOGRADOUROTESTADAEXERCICIO")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@ToString(exclude = "logradouroTestada")
@EqualsAndHashCode(of = "id")
@Audited
@AuditTable(value = "TRIBLOGRTESTADAEXERCICIO_AUD")
public class LogradouroTestadaExercicio implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName="S_TRIBLOGRADOUROTESTADAEXERCIC")
    private Long id;

    /**
     * Together with sequencia, this gives the parent list's descending order, and bean validation
     * rejects null.
     */
    @NotNull
    private Long exercicio;

    @NotNull
    private Long sequencia;

    private Long trecho;

    /**
     * The four monetary fields default to zero, so new rows never insert null for them.
     */
    private BigDecimal larguraRua = BigDecimal.ZERO;

    private BigDecimal valorTerreno = BigDecimal.ZERO;

    private BigDecimal valorTerrenoITBI = BigDecimal.ZERO;

    private BigDecimal valorTerrenoOutro = BigDecimal.ZERO;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Principal")
    private Boolean principal = false;

    /**
     * The column is read-only here because the parent's collection mapping writes it. The field is
     * excluded from toString and JSON so printing or serializing a row does not touch the lazy
     * parent.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlogradourotestada",
            referencedColumnName = "idlogradourotestada", insertable = false, updatable = false)
    @JsonIgnore
    private LogradouroTestada logradouroTestada;
}
