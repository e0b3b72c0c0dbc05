/*
 * Maps table TRIBPARAMPARCDESCONTOPARCELA to a JPA entity keyed by
 * ParamParcelamentoDescontoParcelaId. It holds parcelaInicial and parcelaFinal values, four
 * discounts defaulting to zero, and a payment flag. Lombok gives equality by id alone.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Getter
@Setter
@Entity
@Table(name = "TRIBPARAMPARCDESCONTOPARCELA")
public class ParamParcelamentoDescontoParcela {
    @EmbeddedId
    @ToString.Include
    @EqualsAndHashCode.Include
    private ParamParcelamentoDescontoParcelaId id;

    @ToString.Include
    private Long parcelaInicial;

    @ToString.Include
    private Long parcelaFinal;

    /**
     * The four discount fields below start at zero, but this one stays null until it is set.
     */
    @Column(name = "descontopagtoemdia")
    private BigDecimal descontoPagamentoEmDia;

    private BigDecimal descontoPrincipal = new BigDecimal(0);

    private BigDecimal descontoJuros = new BigDecimal(0);

    private BigDecimal descontoMulta = new BigDecimal(0);

    private BigDecimal descontoCorrecao = new BigDecimal(0);

    /**
     * Defaults to FALSE. No converter is declared, so it uses the provider's default Boolean
     * mapping, unlike the flags in ParamParcelamentoEntrada that declare BooleanToStringConverter.
     */
    @Column(name = "concededescontonopagamento")
    private Boolean concedeDescontoNoPagamento = Boolean.FALSE;
}
