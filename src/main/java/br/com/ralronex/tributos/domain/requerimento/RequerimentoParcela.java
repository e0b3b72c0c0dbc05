/*
 * Maps one installment of a request, holding a due date and an amount. It is keyed by the
 * request's key plus an installment number, the parent reference shares the key columns, and
 * equality and toString use only the key.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.validation.constraints.Positive;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade referenta a tabela tribrequerimentoparcela
 */
@Entity
@Getter
@Setter
@ToString(of = { "id" })
@EqualsAndHashCode(of = { "id" })
@Table(name = "tribrequerimentoparcela")
public class RequerimentoParcela implements EloEntity<RequerimentoParcelaId> {

    @EmbeddedId
    private RequerimentoParcelaId id;

    // Same column names as the key parts, so the parent link and the embedded key share storage.
    // The parent is left out of JSON output.
    @MapsId("entidade,exercicio,requerimento")
    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns(value = { @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "requerimento", referencedColumnName = "requerimento") })
    private Requerimento requerimento;

    // Has no constraint, so a missing due date passes validation.
    private LocalDate dataVencimento;

    // Starts at zero, which @Positive rejects, so an amount above zero must be set before
    // validation. A null amount passes the check.
    @Positive
    private BigDecimal valor = BigDecimal.ZERO;

}
