/*
 * JPA entity holding the principal, interest, fine and correction discounts one tributo receives
 * under one payment option, keyed by a DividaFormaPagamentoTributoId whose parts
 * DividaFormaPagamento.setRelationsKeys or DividaFormaPagamentoTributoId.of fill; equality depends
 * only on that key.
 */
package br.com.ralronex.tributos.domain;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(of = "id", callSuper = false)
@Entity
@Getter
@Setter
@ToString
@Table(name = "TRIBGUIAFORMAPAGRECEITA")
public class DividaFormaPagamentoTributo implements EloEntity<DividaFormaPagamentoTributoId> {

    @EmbeddedId
    private DividaFormaPagamentoTributoId id;

    /**
     * The entidade, exercicio and receita join columns overlap the embedded key columns, so the
     * tributo relation and the id share those values.
     */
    @MapsId("entidade,exercicio,tributo")
    @ManyToOne
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "receita", referencedColumnName = "receita")
    })
    private Tributo tributo;

    /**
     * Discounts start at zero so possuiDesconto can compare them directly; setting one to null
     * would make that call throw.
     */
    private BigDecimal desconto = ZERO;
    private BigDecimal descontoJuros = ZERO;
    private BigDecimal descontoMulta = ZERO;
    private BigDecimal descontoCorrecao = ZERO;

    /**
     * Stored through BooleanToStringConverter under the shortened column name, defaulting to
     * false.
     */
    @Column(name = "ignoradescontoprincemreparc")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ignoraDescontoPrincipalParcelamento = FALSE;

    /**
     * True when any of the four discounts is strictly positive, compared by value, so 0.00 counts
     * as none; for example descontoMulta of 0.01 with the rest zero gives true, while a negative
     * discount never does.
     */
    public Boolean possuiDesconto() {
        return desconto.compareTo(BigDecimal.ZERO) > 0 ||
                descontoCorrecao.compareTo(BigDecimal.ZERO) > 0 ||
                descontoJuros.compareTo(BigDecimal.ZERO) > 0 ||
                descontoMulta.compareTo(BigDecimal.ZERO) > 0;
    }

}
