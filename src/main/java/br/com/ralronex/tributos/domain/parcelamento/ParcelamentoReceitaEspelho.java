/*
 * Maps one row of TRIBPARCELAMENTORECEITAESPELHO as a JPA entity that links an installment plan to
 * an original debt and a new debt. It carries the amounts split into principal, correction, fine,
 * interest, discount and financing interest. Lombok supplies the accessors, equality over all
 * fields and toString.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Debito;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@Entity
@ToString
@Table(name = "TRIBPARCELAMENTORECEITAESPELHO")
@NoArgsConstructor
public class ParcelamentoReceitaEspelho implements EloEntity<Long> {

    /**
     * The key value is tied to the S05IDPARCELAMENTORECESPELHO sequence through the EloSequence
     * annotation.
     */
    @Id
    @EloSequence(sequenceName = "S05IDPARCELAMENTORECESPELHO")
    @Column(name = "IDPARCELAMENTORECEITAESPELHO")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "iddebito")
    private Debito debito;

    @ManyToOne
    @JoinColumn(name = "iddebitonovo")
    private Debito debitoNovo;

    @ManyToOne
    @JoinColumn(name = "idparcelamento")
    private Parcelamento parcelamento;

    /**
     * Bean Validation checks the six main amounts as non-null; the discount breakdown fields
     * further down have no such check and may be null.
     */
    @NotNull
    private BigDecimal valor;

    @NotNull
    private BigDecimal valorCorrecao;

    @NotNull
    private BigDecimal valorMulta;

    @NotNull
    private BigDecimal valorJuros;

    @NotNull
    private BigDecimal valorDesconto;

    @NotNull
    @Column(name = "VALORJUROSFINAN")
    private BigDecimal valorJurosFinanciamento;

    /**
     * JPQL queries must use the field name dividaDestino, while SQL sees GUIARECOLHIMENTODESTINO.
     */
    @Column(name = "GUIARECOLHIMENTODESTINO")
    private Long dividaDestino;

    private BigDecimal valorDescontoPrincipal;

    private BigDecimal valorDescontoJuros;

    private BigDecimal valorDescontoMulta;

    private BigDecimal valorDescontoCorrecao;


    @Override
    public Long getId() {
        return id;
    }

}
