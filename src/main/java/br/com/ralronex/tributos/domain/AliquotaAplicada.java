/*
 * JPA entity for table tribaliquotaaplicada. It holds a rate, a calculation base, a calculated
 * value, interval bounds and two enum kinds. The builder and the all-args constructor fill every
 * field in one call.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAliquotaItbi;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAplicacaoAliquotaItbi;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers every field, id included. BigDecimal.equals is scale-sensitive, so rates 2.0 and
 * 2.00 make instances unequal. Changing a field after adding an instance to a HashSet changes its
 * hash.
 */
@Entity
@Table(name = "tribaliquotaaplicada")
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public class AliquotaAplicada implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s05aliquotaaplicada")
    private Long id;

    @Column(name = "aliquota")
    private BigDecimal aliquota;

    @Column(name = "valorcalculado")
    private BigDecimal valorCalculado;

    @Column(name = "basecalculo")
    private BigDecimal baseCalculo;

    @Column(name = "valorinicialintervalo")
    private BigDecimal valorInicialIntervalo;

    @Column(name = "valorfinalintervalo")
    private BigDecimal valorFinalIntervalo;

    /**
     * EnumType.STRING stores the constant name, so renaming a TipoAliquotaItbi constant breaks
     * reading existing rows, while reordering constants does not.
     */
    @Column(name = "tipoaliquota")
    @Enumerated(EnumType.STRING)
    private TipoAliquotaItbi tipoAliquota;

    @Column(name = "tipoaplicacaoaliquota")
    @Enumerated(EnumType.STRING)
    private TipoAplicacaoAliquotaItbi tipoAplicacaoAliquota;

}
